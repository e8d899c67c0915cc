/*
 * Displays a swipeable gallery of network images in a full-screen pager and lets the user save the
 * current one to a file. onCreate reads the URL list and start index from the intent, sets up the
 * shared image loader, builds one indicator dot per image and attaches the pager. The pager
 * adapter loads each page through the loader and stores each loaded bitmap in mBitmapsNames, keyed
 * by its URL. A page change listener keeps mCurrImgIndex, the top bar title and the dots in step,
 * and the context menu saves the bitmap stored for mCurrImgIndex.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.View.OnImageTouchedListener;
import com.norrevex.mantouandroid.View.ZoomableImageView;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a pageable list of network images. The image URLs and the index of
 * the first image to show are passed in through the intent extras
 * CODE_URLS_IMG and CODE_URLS_INDEX.
 */
public class HKNetImgViewActivity extends MTBaseActivity implements
        View.OnClickListener,
        MTTopBarView.OnTopBarClickListener, OnImageTouchedListener {
    private static final String TAG = HKNetImgViewActivity.class.getSimpleName();
    public static final String CODE_URLS_IMG = "CODE_URLS_IMG";
    public static final String CODE_URLS_INDEX = "CODE_URLS_INDEX";
    private ArrayList<String> mImgsList;
    /**
     * Zero-based index of the page on screen, updated by onPageSelected and used by the context
     * menu to choose which cached bitmap to save.
     */
    private int mCurrImgIndex;
    private int mImgSize;
    /**
     * Keyed by image URL and filled only when a load completes, so a page that has not finished
     * loading has no entry here.
     */
    private HashMap<String, Bitmap> mBitmapsNames;
    private ViewGroup mLayoutPoints;
    private ViewPager pager;

    /**
     * The same singleton that initImageLoader configures; it must be initialised before the
     * adapter's first displayImage call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageView[] mPointViews = null;
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Configures the global loader: memory and disk caching with exact scaling, three worker
     * threads below normal priority, a 2 MB memory cache and a disk cache of 50 MB or 100 files in
     * the image cache directory.
     */
    public void initImageLoader() {
        File cacheDir = new File(MTCommonUtils.getAbsPath(MTConsts.DIR_CACHE_IMAGE));

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(true)
                .build();
        // Configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_view);
        // Called after setContentView so the base class setup runs against this activity's layout;
        // mTopBarView below is set by the base class, not declared here.
        super.initView();	
        // Image Loader
        initImageLoader();
        // The URL list extra is a precondition: without it size() below is called on null.
        mImgsList = getIntent().getStringArrayListExtra(CODE_URLS_IMG);
        mImgSize = mImgsList.size();
        mCurrImgIndex = getIntent().getIntExtra(CODE_URLS_INDEX, 0);
        mBitmapsNames = new HashMap<String, Bitmap>();
        if (savedInstanceState != null) {
            // A restored position replaces the intent's start index, so a rotation keeps the page
            // the user had reached.
            mCurrImgIndex = savedInstanceState.getInt(STATE_POSITION);
        }
        // Top Bar View
        mTopBarView.setTitle((mCurrImgIndex + 1) + "/" + mImgSize);
        mTopBarView.showBackBtn();
        mTopBarView.setTopBarClickListener(this);

        // 实例化图片导航点布局
        mLayoutPoints = (LinearLayout) findViewById(R.id.layoutPoints);
        int marginPoint = getResources().getDimensionPixelSize(R.dimen.threedp);
        int sizePoint = getResources().getDimensionPixelSize(R.dimen.margin5);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePoint, sizePoint);
        params.leftMargin = marginPoint;
        params.rightMargin = marginPoint;
        // Dots are built only for two or more images, so mPointViews stays null for a single
        // image; onPageSelected repeats the same check before touching the array.
        if (mImgSize > 1) {
            mPointViews = new ImageView[mImgSize];
            for (int i = 0; i < mImgSize; i++) {
                ImageView pointView = new ImageView(this);
                mPointViews[i] = pointView;
                // The starting page's dot is red and the rest gray; onPageSelected repaints them
                // as pages change.
                if (i == mCurrImgIndex) {
                    mPointViews[i].setBackgroundResource(R.drawable.small_circle_point_red);
                } else {
                    mPointViews[i].setBackgroundResource(R.drawable.small_circle_point_gray);
                }
                mLayoutPoints.addView(pointView, params);
            }
        }

        // initialize the view pager
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOnPageChangeListener(new MyPageScrolled());
        // Moves to the start page after the adapter and listener are attached.
        pager.setCurrentItem(mCurrImgIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the pager's own position, which onCreate reads back under the same key.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    /**************************************************
     * Begin Implement the Image Context Menu
     */
    private final int fTagMenuSave = 10;
    private final int fTagMenuSaveOpen = 11;
    private final int fTagMenuCancel = 12;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        // Each pager image is registered for this menu in instantiateItem, so a long press on any
        // page shows these three items.
        menu.add(0, fTagMenuSave, 0, "\u4fdd\u5b58\u5230\u624b\u673a");
        menu.add(0, fTagMenuSaveOpen, 0, "\u4fdd\u5b58\u540e\u6253\u5f00\u6587\u4ef6");
        menu.add(0, fTagMenuCancel, 0, "\u53d6\u6d88");
    }

    /**
     * This method aims to respond when a context menu item is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case fTagMenuSave:
            // Looks up the bitmap by the current page's URL; if that image has not finished
            // loading, nothing is saved and no toast appears.
            Bitmap bitmap = mBitmapsNames.get(mImgsList.get(mCurrImgIndex));
            if (bitmap != null) {
                // File name is the image directory, a separator and the current time formatted
                // with the simple date pattern, plus ".jpg".
                String fileName = MTCommonUtils.getAbsPath(MTConsts.DIR_IMAGE)
                        + File.separator + MTCommonUtils
                                .ConvertLongDateToString(
                                        System.currentTimeMillis(), MTConsts.DATE_FORMAT_YMDHMS_SIMPLE)
                        + ".jpg";
                MTCommonUtils.saveBitmap2file(bitmap, fileName);
                showToastLong(getString(R.string.image_has_saved_in) + fileName);
            }
            break;
        case fTagMenuSaveOpen:
            // Same save as the first item, followed by a request to open the saved file.
            Bitmap bitmap2 = mBitmapsNames.get(mImgsList.get(mCurrImgIndex));
            if (bitmap2 != null) {
                String fileName = MTCommonUtils.getAbsPath(MTConsts.DIR_IMAGE)
                        + File.separator + MTCommonUtils
                                .ConvertLongDateToString(
                                        System.currentTimeMillis(), MTConsts.DATE_FORMAT_YMDHMS_SIMPLE)
                        + ".jpg";
                MTCommonUtils.saveBitmap2file(bitmap2, fileName);
                showToastLong(
                        getString(R.string.image_has_saved_in) + fileName);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // Points the view intent at the saved file with a JPEG type so an installed image
                // viewer can handle it.
                intent.setDataAndType(Uri.fromFile(new File(fileName)), "image/jpeg");
                startActivity(intent);
            }
            break;
        case fTagMenuCancel:
            break;
        }
        // Every item, including cancel, is reported as handled.
        return true;
    }

    /************************************************
     * End Implement the Image Context Menu
     **************************************************/

    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        /**
         * Removes the page view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // One page per URL, fixed at the size read in onCreate.
            return mImgSize;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, then added to the pager below; the returned layout is
            // the key that isViewFromObject compares against.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            ZoomableImageView imageView = (ZoomableImageView) imageLayout
                    .findViewById(R.id.ivImgItem);
            // A tap on the image reaches onImageTouched, which closes the activity.
            imageView.setOnImageTouchedListener(HKNetImgViewActivity.this);
            registerForContextMenu(imageView);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.pbLoading);
            // Loads the URL for this position with the shared options; the callbacks below drive
            // the page's spinner and fill the bitmap cache.
            imageLoader.displayImage(mImgsList.get(position),
                    imageView, options, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                            // Logs the failure type, then shows the same network toast whatever
                            // the reason.
                            switch (failReason.getType()) {
                            case IO_ERROR:
                                MTLog.error(TAG, "Input/Output error");
                                break;
                            case DECODING_ERROR:
                                MTLog.error(TAG, "Image can't be decoded");
                                break;
                            case NETWORK_DENIED:
                                MTLog.error(TAG, "Downloads are denied");
                                break;
                            case OUT_OF_MEMORY:
                                MTLog.error(TAG, "Out Of Memory error");
                                break;
                            case UNKNOWN:
                                MTLog.error(TAG, "Unknown error");
                                break;
                            }
                            String message = getString(R.string.network_conn_fail);
                            Toast.makeText(HKNetImgViewActivity.this, message,
                                    Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            // Keeps a reference to each loaded bitmap for the life of the
                            // activity, which is what the save menu items read.
                            mBitmapsNames.put(imageUri, loadedImage);
                            spinner.setVisibility(View.GONE);
                        }
                    });
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no adapter state, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    class MyPageScrolled implements ViewPager.OnPageChangeListener {
        /**
         * This method will be invoked when a new page becomes selected.
         * 
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Tracks the selected page so the title, dots and context menu all refer to it.
            mCurrImgIndex = position;
            mTopBarView.setTitle((mCurrImgIndex + 1) + "/" + mImgSize);
            if (mImgSize > 1) {
                // Marks the selected dot red, then the loop turns every other dot gray, so exactly
                // one is red.
                mPointViews[mCurrImgIndex].setBackgroundResource(R.drawable.small_circle_point_red);
                for (int i = 0; i < mPointViews.length; i++) {
                    if (mCurrImgIndex != i) {
                        mPointViews[i].setBackgroundResource(R.drawable.small_circle_point_gray);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /*
         * Called when the scroll state changes
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**************************************************
     * Image responds to touch
     **************************************************/
    @Override
    public void onImageTouched() {
        // Closes the gallery on any image tap.
        this.finish();
    }

    /**
     * Opens the URL, builds a Drawable from the returned stream and closes the stream in the
     * finally block even when decoding throws.
     */
    public Drawable loadImageFromUrl(String url) throws IOException {
        URL imageUrl = new URL(url);
        InputStream in = (InputStream) imageUrl.getContent();
        try {
            return Drawable.createFromStream(in, "src");
        } finally {
            in.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTopBarClick(int resId) {
        // Only the top bar's back button is handled, and it closes the activity; other ids are
        // ignored.
        switch (resId) {
        case R.id.btn_topbar_back:
            this.finish();
            break;
        default:
            break;
        }

    }
}
