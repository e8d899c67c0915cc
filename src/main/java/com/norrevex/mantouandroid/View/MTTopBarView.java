package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * This class aims to implement a togglable top bar.
 * The top bar contains: back button, title label, right buttons group.
 * The title label in default is shown. It can be set a customized title.
 * The right buttons group in default is not shown. Up to two buttons
 * can be shown at the same time.
 */
public class MTTopBarView extends FrameLayout implements View.OnClickListener {
    private View mView;
    private ImageView mBtnBack;
    private TextView mBtnRight1;
    private TextView mBtnRight2;
    private TextView mTvTitle;
    private TextView mTvBackText;
    private OnTopBarClickListener mListener;
    private String TAG = MTTopBarView.class.getSimpleName();

    /**
     * The layout is inflated with attachToRoot true, so mView is this FrameLayout and every
     * findViewById searches its inflated children. Only the back button and the title are wired
     * here. The back text and the right buttons are looked up and wired when first shown, so their
     * fields stay null until then.
     */
    public MTTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // set the rootview of this ui component named top bar
        mView = LayoutInflater.from(context).inflate(R.layout.view_top_bar, this,
                true);
        mBtnBack = (ImageView) mView.findViewById(R.id.btn_topbar_back);
        mBtnBack.setOnClickListener(this);
        mTvTitle = (TextView) mView.findViewById(R.id.tv_topbar_title);
        mTvTitle.setOnClickListener(this);
        MTCommonUtils.setTopViewPadding(mView);
    }

    /**
     * use back button to return to the previous page
     */
    public void showBackBtn() {
        mBtnBack.setVisibility(View.VISIBLE);
    }

    /**
     * close current page by clicking a button with an 'X' icon
     */
    public void showBackBtnX() {
        mBtnBack.setImageResource(R.drawable.close);
        mBtnBack.setVisibility(View.VISIBLE);
    }

    /**
     * self-defined back button text
     */
    public void showBackText(int resTextId) {
        // This is looked up and given the listener again on every call. A resTextId of 0 still
        // makes the view visible, keeping whatever text it already has.
        mTvBackText = (TextView) mView.findViewById(R.id.tv_back_title);
        mTvBackText.setOnClickListener(this);
        mTvBackText.setVisibility(View.VISIBLE);
        if (resTextId != 0) {
            mTvBackText.setText(resTextId);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are logged and dropped.
        if (mListener == null) {
            MTLog.error(TAG, "not set option click listener");
        }
        else {
            // The listener gets the clicked view's ID, so one callback tells back, title and right
            // buttons apart.
            mListener.onTopBarClick(v.getId());
        }
    }

    /**
     * This class aims to return the view of right button1
     */
    public View getRightBtn1() {
        // This is null until showRightBtns or showRightBtnText has been called with a non-zero
        // resource.
        return mBtnRight1;
    }

    /**
     * show the 2 buttons.
     * @param resId1 the button1 resource ID. If the value is 0, hide the btn1
     * @param resId2 the button2 resource ID. If the value is 0, hide the btn2
     */
    public MTTopBarView showRightBtns(int resId1, int resId2) {
        // If resId1 is 0 before the button was ever shown, the field stays null and nothing
        // happens. Both show methods return this so calls can be chained.
        if (resId1 != 0) {
            if (mBtnRight1 == null) {
                mBtnRight1 = (TextView) mView.findViewById(R.id.btn_topbar_btn1);
            }
            mBtnRight1.setOnClickListener(this);
            mBtnRight1.setVisibility(View.VISIBLE);
            // resId1 is a drawable used as the background, not as text.
            mBtnRight1.setBackgroundResource(resId1);
        }
        else if (mBtnRight1 != null) {
            mBtnRight1.setVisibility(View.GONE);
        }

        if (resId2 != 0) {
            if (mBtnRight2 == null) {
                mBtnRight2 = (Button) mView.findViewById(R.id.btn_topbar_btn2);
            }
            mBtnRight2.setBackgroundResource(resId2);
            mBtnRight2.setVisibility(View.VISIBLE);
            mBtnRight2.setOnClickListener(this);
        }
        else if (mBtnRight2 != null) {
            mBtnRight2.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * show one button with text.
     * @param resIdText the button1 text resource ID(String). If the value is 0, hide the btn1
     */
    public MTTopBarView showRightBtnText(int resIdText) {
        // This shares btn1 with showRightBtns, so text set here sits on top of any background set
        // there.
        if (resIdText != 0) {
            if (mBtnRight1 == null) {
                mBtnRight1 = (TextView) mView.findViewById(R.id.btn_topbar_btn1);
            }
            mBtnRight1.setOnClickListener(this);
            mBtnRight1.setVisibility(View.VISIBLE);
            mBtnRight1.setText(resIdText);
        }
        else if (mBtnRight1 != null) {
            mBtnRight1.setVisibility(View.GONE);
        }

        return this;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(int resText) {
        mTvTitle.setText(resText);
    }

    public void setTitleClickEvent() {
        mTvTitle.setOnClickListener(this);
    }

    /**
     * This does nothing until the button has been shown once, because the field is still null.
     */
    public void setBtnRight1Enable(boolean enabled) {
        if (mBtnRight1 != null) {
            mBtnRight1.setEnabled(enabled);
        }
    }

    public void setBtnRight2Enable(boolean enabled) {
        if (mBtnRight2 != null) {
            mBtnRight2.setEnabled(enabled);
        }
    }

    public void setTopBarClickListener(OnTopBarClickListener listener) {
        this.mListener = listener;
    }

    public interface OnTopBarClickListener {
        /**
         * Callback method when the topbar's view which displays as back button or right button is clicked.
         * 
         * @param viewId the button's ID.
         */
        public void onTopBarClick(int viewId);
    }

}
