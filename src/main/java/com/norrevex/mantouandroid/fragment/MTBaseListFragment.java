/*
 * Shared base for fragments that page results into an XListView, supporting either page numbers
 * (mStartPage) or a time stamp (mTimeStamp, chosen by mIsTimeStamp). onRefresh and onLoadMore
 * adjust these counters and then call sendRequest, where a time stamp of -1 marks a request that
 * must not show the progress dialog and is reset to 0. Dismissing the dialog also clears the old
 * results when the response is for the first page, and hintNoMoreData and notifyRefresh settle the
 * list's loading state.
 */
package com.norrevex.mantouandroid.fragment;

import android.view.View;
import android.widget.BaseAdapter;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.XListView;

/**
 * {@link MTBaseListFragment}
 * 重构众多fragment中共同的逻辑抽象出来
 */
public abstract class MTBaseListFragment extends MTBaseFragment implements XListView.IXListViewListener{

    /** 是否使用时间戳进行时间查询 */
    protected boolean mIsTimeStamp;
    /** 存放时间 */
    protected long mTimeStamp;
    /** 当前页数 */
    protected int mStartPage;

    /** 下拉列表 */
    protected XListView mLvListView;
    /** 列表的适配器 */
    protected BaseAdapter mAdapter;

    // ///////////////////
    // view相关
    // ///////////////////

    /**
     * 初始化控件，默认可以下拉刷新，可以加载更多
     */
    protected void initView(View v) {
        // Requires the layout passed in to contain a view with id lvListView; the fragment itself
        // receives the refresh and load-more callbacks.
        mLvListView = (XListView)v.findViewById(R.id.lvListView);
        mLvListView.setPullRefreshEnable(true);
        mLvListView.setPullLoadEnable(true);
        mLvListView.setXListViewListener(this);
    }

    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
        // Dismissing after a response also empties the list when that response was for the first
        // page.
        clearListView();
    }

    /**
     * 在调用列表进行刷新和加载更多的时候，调用的请求方法都相同
     */
    @Override
    protected void sendRequest() {
        // -1 is set only by onRefresh and onLoadMore; it is turned back into 0 here and no dialog
        // is shown for that request.
        if (mTimeStamp == -1l) {
            // 需要调用接口
            mTimeStamp = 0l;
        } else {
            // For other calls the dialog appears only on a first-page request: time stamp 0 in
            // time-stamp mode, page 0 in page mode.
            if ((mIsTimeStamp && mTimeStamp == 0l) || (!mIsTimeStamp && mStartPage == 0)) {
                // 显示进度条
                showProgressDialog(0);
            }
        }
    }

    // ///////////////////
    // 加载更多监听
    // ///////////////////

    @Override
    public void onRefresh() {
        mStartPage = 0;
        // Setting -1 makes sendRequest skip the progress dialog and start again from time stamp 0.
        mTimeStamp = -1l;
        sendRequest();
    }

    @Override
    public void onLoadMore() {
        // A time stamp of 0 is moved to -1 so sendRequest skips the dialog and restores it to 0.
        if (mTimeStamp == 0l) {
            // 重置下次请求时间
            mTimeStamp = -1l;
        }
        sendRequest();
    }

    // ///////////////////
    // 没有更多数据
    // ///////////////////

    protected void hintNoMoreData(int imgId,int txtId){
        if (mIsTimeStamp) {
            // A time stamp still at 0 means the very first load came back empty.
            if (0l == mTimeStamp) {
                // 是第一次加载就没有数据
                mLvListView.loadNoData(imgId, txtId);
            } else {
                // 加载更多时无更多数据
                mLvListView.loadComplete();
            }
        } else {
            // In page mode a page count of 1 means the first page was empty, so the count goes
            // back to 0.
            if (1 == mStartPage) {
                // 第一次加载就没有数据
                mLvListView.loadNoData(imgId, txtId);
                mStartPage = 0;
            } else {
                // 加载更多没数据
                mLvListView.loadComplete();
                // Steps the page back by one, for example from 3 to 2, so the empty page is not
                // counted as loaded.
                mStartPage--;
            }

        }
    }

    // ///////////////////
    // data相关
    // ///////////////////

    /**
     * 强制清除数据
     */
    protected void dismissAndClear() {
        // Calls the base dismissal directly, then clears through clearListView.
        super.dismissProgressDialog();
        clearListView();
    }

    /**
     * 首次加载时清除数据
     */
    private void clearListView() {
        // Page 1 is tested here while sendRequest tests page 0, so this check applies once a
        // first-page response has arrived.
        if ((mIsTimeStamp && mTimeStamp == 0l) || (!mIsTimeStamp && mStartPage == 1)) {
            clearResultList();
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            mLvListView.stopRefresh();
        }
    }

    /**
     * 清除请求结果
     */
    protected abstract void clearResultList();

    /**
     * 通知刷新
     */
    protected void notifyRefresh(){
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Both indicators are stopped, so this works after either a refresh or a load-more.
        mLvListView.stopRefresh();
        mLvListView.stopLoadMore();
    }
}
