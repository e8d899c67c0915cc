/*
 * Shows a horizontally paged banner of images with a row of indicator dots and advances to the
 * next image every four seconds. Each setValue variant rebuilds the ImageView and dot arrays,
 * installs a new adapter that serves those same views as pages, and restarts the one shared timer
 * runnable on a Handler. The page-change listener recolors the dots to follow the selected page,
 * and a click on an image reports its index through the OnClickImage callback. stopPlay cancels
 * the pending advance; a later setValue starts it again.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;

public class MTAutoPlayerView extends LinearLayout {
    private final String TAG = MTAutoPlayerView.class.getSimpleName();

    /**
     * Interval in milliseconds both before the first advance and between later ones.
     */
    private static final int DELAY_MILLIS = 4000;

    private ViewPager mViewPager;
    private LinearLayout mLinearLayout;
    /**
     * Each setValue call replaces ivs, dots and size together, so they always have the same
     * length; the adapter, the runnable and the page listener all read them.
     */
    private ImageView[] ivs;
    private View[] dots;
    private int size;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private Handler handler;
    private Context context;

    private OnClickImage mClickImage;

    public MTAutoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        View v = LayoutInflater.from(context).inflate(R.layout.view_auto_player, null);
        mViewPager = (ViewPager) v.findViewById(R.id.view_pager);
        mLinearLayout = (LinearLayout) v.findViewById(R.id.view_linear_layout);
        handler = new Handler();
        addView(v);
    }

    public void setOnClickImage(OnClickImage clickImage) {
        mClickImage = clickImage;
    }

    public void setValue(ArrayList<String> imgUrls) {
        // An empty list yields size 0, an adapter with no pages and no dots, while the timer is
        // still scheduled.
        size = imgUrls.size();
        ivs = new ImageView[size];
        dots = new View[size];
        mLinearLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            String url = imgUrls.get(i);

            // 设置图片，可以在里面对图片进行各种操作
            final ImageView iv = ivs[i] = new ImageView(context);
            // Null or empty URLs leave a blank page that is still clickable; otherwise the bundled
            // banner image is set first and the URL is stored as the tag before the download
            // request.
            if (!TextUtils.isEmpty(url)) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageResource(R.drawable.banner_icon);
                iv.setTag(url);
                MTNetImageLoader.getInstance().imageDownload(url, iv, MTConsts.DIR_CACHE_IMAGE);
            }
            iv.setOnClickListener(new ImageViewClick(i));

            // 设置点，可以设置点的选中状态
            View v = dots[i] = new View(context);
            // Each dot is a square of this size with the same margin on both sides, e.g. 6 px
            // gives a 6x6 dot and 12 px between neighbours.
            int pointRadius = getResources().getDimensionPixelSize(R.dimen.small_point_radius);
            LayoutParams params = new LayoutParams(pointRadius, pointRadius);
            params.setMargins(pointRadius, 0, pointRadius, 0);
            v.setLayoutParams(params);
            // Only the first dot starts green; after that the page listener moves the green state.
            if (i == 0) {
                v.setBackgroundResource(R.drawable.small_circle_point_green);
            } else {
                v.setBackgroundResource(R.drawable.small_circle_point_gray);
            }
            mLinearLayout.addView(v);

        }
        mViewPager.setAdapter(new MyAdapter());
        MyPageChangeListener myPageChangeListener = new MyPageChangeListener();
        mViewPager.setOnPageChangeListener(myPageChangeListener);

        if (myRunnable == null) {
            myRunnable = new MyRunnable();
        }
        // Removing first keeps at most one pending advance, so repeated setValue calls do not
        // stack timers and speed up the rotation.
        handler.removeCallbacks(myRunnable);
        handler.postDelayed(myRunnable, DELAY_MILLIS);

    }

    public void setValue(Drawable[] images) {
        size = images.length;
        ivs = new ImageView[size];
        dots = new View[size];
        mLinearLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            Drawable image = images[i];

            // 设置图片，可以在里面对图片进行各种操作
            final ImageView iv = ivs[i] = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageDrawable(image);
            iv.setOnClickListener(new ImageViewClick(i));

            // 设置点，可以设置点的选中状态
            View v = dots[i] = new View(context);
            int pointRadius = getResources().getDimensionPixelSize(R.dimen.small_point_radius);
            LayoutParams params = new LayoutParams(pointRadius, pointRadius);
            params.setMargins(pointRadius, 0, pointRadius, 0);
            v.setLayoutParams(params);

            if (i == 0) {
                v.setBackgroundResource(R.drawable.small_circle_point_green);
            } else {
                v.setBackgroundResource(R.drawable.small_circle_point_gray);
            }
            mLinearLayout.addView(v);

        }
        mViewPager.setAdapter(new MyAdapter());
        MyPageChangeListener myPageChangeListener = new MyPageChangeListener();
        mViewPager.setOnPageChangeListener(myPageChangeListener);
        if (myRunnable == null) {
            myRunnable = new MyRunnable();
        }

        handler.removeCallbacks(myRunnable);
        handler.postDelayed(myRunnable, DELAY_MILLIS);
    }

    public void setValue(Bitmap[] images) {
        Drawable[] ds = new Drawable[images.length];
        for(int i = 0 ; i < ds.length ; i++){
            // Wrapping with the view's resources lets the drawable scale the bitmap for the screen
            // density.
            ds[i] = new BitmapDrawable(context.getResources(), images[i]);
        }
        setValue(ds);
    }

    public void setValue(int[] images) {
        Drawable[] ds = new Drawable[images.length];
        Resources res = context.getResources();
        for(int i = 0 ; i < ds.length ; i++){
            // Each int must be a drawable resource id.
            ds[i] = res.getDrawable(images[i]);
        }
        setValue(ds);
    }

    public void stopPlay(){
        // Cancels only the pending advance; the pages and dots stay as they are.
        handler.removeCallbacks(myRunnable);
    }

    MyRunnable myRunnable;

    class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Wraps after the last page, e.g. with size 3 the item after index 2 is 0; the
            // runnable then posts itself again, so it keeps running until stopPlay removes it.
            int nextItem = mViewPager.getCurrentItem() + 1;
            if (nextItem >= size) {
                nextItem = 0;
            }
            mViewPager.setCurrentItem(nextItem);
            handler.postDelayed(myRunnable, DELAY_MILLIS);
        }
    }

    /**
     * Pages are the prebuilt ImageViews themselves, so each view is also its own key object, which
     * is why isViewFromObject compares identity; instantiateItem attaches a view and destroyItem
     * detaches the same one.
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(ivs[position]);
            return ivs[position];
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last selected page, kept for MyViewTouchListener.
         */
        int position;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            position = page;
            // All dots are recolored on each selection, so exactly one is green: the one at index
            // page.
            for (int i = 0; i < size; i++) {
                if (page == i) {
                    dots[i].setBackgroundResource(R.drawable.small_circle_point_green);
                } else {
                    dots[i].setBackgroundResource(R.drawable.small_circle_point_gray);
                }
            }
        }

        public int getPosition() {
            return position;
        }
    }

    public class MyViewTouchListener implements View.OnTouchListener {
        MyPageChangeListener myPageChangeListener;
        private static final int Scroll_Distance = 20;
        private float startX;

        public MyViewTouchListener(MyPageChangeListener myPageChangeListener) {
            this.myPageChangeListener = myPageChangeListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float endX;
            MTLog.trace(TAG, "action:" + action);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    float y = event.getY();
                    MTLog.trace(TAG, "down ," + startX + "," + y);
                    break;
                case MotionEvent.ACTION_UP:
                    endX = event.getX();
                    float y1 = event.getY();
                    MTLog.trace(TAG, "" + endX + "," + y1);
                    // On the first page, a leftward drag longer than Scroll_Distance pixels jumps
                    // to the last page, e.g. startX 300 and endX 250 give 50 > 20; on the last
                    // page, a rightward drag of that size jumps back to page 0.
                    if (myPageChangeListener.getPosition() == 0) {//第一张
                        float f = startX - endX;
                        MTLog.trace(TAG, "" + f);
                        if (f > Scroll_Distance)
                            mViewPager.setCurrentItem(size - 1);
                    } else if (myPageChangeListener.getPosition() == (size - 1)) {//最后一张
                        float f = endX - startX;
                        MTLog.trace(TAG, "f=end" + f);
                        if (f > Scroll_Distance)
                            mViewPager.setCurrentItem(0);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the touched view still handles it
            // normally.
            return false;
        }
    }

    /**
     * Receives the index of the clicked image within the array passed to the latest setValue.
     */
    public static interface OnClickImage {
        void clickImage(int imageIndex);
    }

    public class ImageViewClick implements View.OnClickListener {
        private int mImgIndex;

        public ImageViewClick(int imgIndex) {
            mImgIndex = imgIndex;
        }

        @Override
        public void onClick(View v) {
            MTLog.trace(TAG, "onClick:" + mImgIndex);
            // The index is fixed when the view is built, and nothing happens when no callback is
            // set.
            if (mClickImage != null) {
                mClickImage.clickImage(mImgIndex);
            }
        }
    }
}
