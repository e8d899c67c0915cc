/*
 * Base fragment that gives its subclasses toast hints, one reusable progress dialog and lazy
 * loading of data. Each hint method shows a Toast with a fixed string resource; the progress
 * dialog and its inflated view are built on first use and then reused, and onStop dismisses the
 * dialog if it is still up. Visibility reported through setUserVisibleHint is stored in isVisible
 * and passed to lazyLoad, which runs initData and then sendRequest once, only while both isFirst
 * and isVisible are true.
 */
package com.norrevex.mantouandroid.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.utils.MTLog;

public abstract class MTBaseFragment extends Fragment {

    private static final String TAG = MTBaseFragment.class.getSimpleName();

    // ////////////////////////////////
    // 进度条
    // ////////////////////////////////
    protected ProgressDialog mProgressDialog;
    protected TextView mProgressText;
    protected View mProgressView;
    // ////////////////////////////////
    // ////////////////////////////////

    /**
     * fragment是否对用户可见
     */
    protected boolean isVisible;

    // ////////////////////////////////
    // 实例化数据的初始化
    // ////////////////////////////////

    /**
     * 初始化实例化参数
     */
    protected abstract void initData();

    /**
     * 请求网络
     */
    protected abstract void sendRequest();

    // ////////////////////////////////
    // 提示
    // ////////////////////////////////

    protected void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int stringResId){
        Toast.makeText(getContext(), stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 吐司提示
     */
    protected void showToastLong(int stringResId) {
        Toast.makeText(getContext(), stringResId, Toast.LENGTH_LONG).show();
    }

    /**
     * 吐司提示
     */
    protected void showToastLong(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * 展示进度条
     */
    protected void showProgressDialog(int messageResId) {
        // The layout is inflated only once; later calls just update the existing text view.
        if (mProgressView == null) {
            mProgressView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_progressbar, null);
            mProgressText = (TextView) mProgressView.findViewById(R.id.tvLoadingText);

        }
        // A resource id of 0 means no message, so the text view is hidden rather than given an
        // invalid id.
        if (0 == messageResId) {
            // 没有要显示的消息
            mProgressText.setVisibility(View.GONE);
        } else {
            mProgressText.setVisibility(View.VISIBLE);
            mProgressText.setText(messageResId);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext(), R.style.DialogCommon);
        }
        // setContentView comes after show(), so the custom view replaces the content the
        // ProgressDialog sets up when it is shown.
        mProgressDialog.show();
        mProgressDialog.setContentView(mProgressView);
    }

    /**
     * 消失进度条
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void onStop() {
        // Dismissing here keeps the dialog from staying open after the fragment stops.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        super.onStop();
    }

    // ////////////////////////////////
    // 无数据和异常提示
    // ////////////////////////////////

    /**
     * 列表无数据提示
     */
    protected void hintNoListData() {
        showToast(R.string.no_data);
    }

    /**
     * 无详细单据数据提示
     */
    protected void hintNoDetailData() {
        showToast(R.string.no_data);
    }

    /**
     * 提示无网络链接
     */
    protected void hintNetNoOpen() {
        Toast.makeText(getContext(), R.string.hint_no_network, Toast.LENGTH_LONG).show();
    }

    /**
     * 提示网络链接异常
     */
    protected void hintNetConnError() {
        // Uses the application context instead of getContext(), so this hint does not need the
        // fragment to be attached.
        Toast.makeText(MTApplication.getMtContext(), R.string.network_conn_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * 提示服务器繁忙
     */
    protected void hintServerBusy() {
        Toast.makeText(getContext(), R.string.server_busy, Toast.LENGTH_SHORT).show();
    }


    // ////////////////////////////////
    // 页面重新展示之后进行刷新操作相关
    // ////////////////////////////////
    /**
     * 是否首次展示时进行请求
     */
    protected boolean isFirst;

    /**
     * 进行加载
     */
    protected void lazyLoad() {
        // 进行判断，首先数据没被请求，其次判断页面是否可见
        if (isFirst && isVisible) {
            // The flag is cleared before loading, so a later visibility change cannot start a
            // second initial load.
            isFirst = false;
            initData();
            sendRequest();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MTLog.error(TAG, "CURRfragment:" + this + ";;;isVisibleToUser:" + isVisibleToUser +
                ";;;isFirst:" + isFirst);
        // lazyLoad reads this field, so it has to be set before the call.
        isVisible = isVisibleToUser;
        lazyLoad();
    }
}
