/*
 * Base for list screens built on XListView, which load either by page number or by timestamp as
 * chosen through mIsTimeStamp. Pull-to-refresh and load-more adjust the counters and call
 * sendRequest, which subclasses extend to fire the request; the base version only decides whether
 * to show the progress dialog. When results arrive, a subclass calls dismissAndClear and then
 * notifyRefresh, or calls hintNoMoreData if nothing came back. A timestamp of -1 marks a refresh,
 * so no dialog is shown for it.
 */
package com.norrevex.mantouandroid.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.XListView;

/**
 * 列表页面的基类，用于代码复用
 */
public abstract class MTBaseListActivity extends MTBaseActivity implements XListView.IXListViewListener {
	//列表视图
	protected XListView mLvListView;

	//列表适配器
	protected BaseAdapter mAdapter;

	//如果采用页码加载数据为false，如果采用时间戳加载数据为true
	protected boolean mIsTimeStamp;

	// 请求数据的起始页
	protected int mStartPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 发送请求连接
	 */
	protected void sendRequest()
	{
		//刷新时，mTimeStamp被赋值为-1
		if (mTimeStamp == -1)
		{
			// -1 is reset to 0 without showing the dialog, so the request still starts as a first
			// load.
			mTimeStamp =  0;
		}else {
			// The dialog appears only for a first load: a timestamp of 0 in timestamp mode, or
			// page 0 in page mode.
			if((mIsTimeStamp && mTimeStamp == 0)|| (!mIsTimeStamp && mStartPage == 0))
			{
				//弹出对话框
				showProgressDialog(0);
			}
		}
	}

	@Override
	public void onRefresh() {
		//如果采用页数加载数据
		mStartPage = 0;
		//如果采用时间戳加载数据
		mTimeStamp = -1;
		// Both counters are reset so that either loading mode restarts from the beginning.
		sendRequest();
	}

	@Override
	public void onLoadMore() {
		//如果采用时间戳加载数据
		//只有在第一次加载数据的时候弹出对话框，加载更多历史数据的时候不用对话框
		if (mTimeStamp == 0) {
			// A load-more before any timestamp exists is treated like a refresh, so no dialog is
			// shown; otherwise the current timestamp is kept.
			mTimeStamp = -1;
		}
		sendRequest();
	}

	@Override
	protected void initView() {
		super.initView();

		//查找列表视图
		mLvListView = (XListView) findViewById(R.id.lvListView);
		//设置是否能下拉刷新
		mLvListView.setPullRefreshEnable(true);

		//设置能否上拉加载
		mLvListView.setPullLoadEnable(true);
		// This activity receives onRefresh and onLoadMore from the list.
		mLvListView.setXListViewListener(this);
	}

	//提示上拉加载已经没有更多了 参数一：提示图片 参数二：提示文字
	protected void hintNoMoreData(int imgResId, int txtResId) {
		//如果采用时间戳方式获取数据
		if(mIsTimeStamp)
		{
			if(mTimeStamp == 0)
			{
				mLvListView.loadNoData(imgResId, txtResId);
			} else {
				mLvListView.loadComplete();
			}
		}
		else
		{
			//如果采用页数方式获取数据
			if(mStartPage == 1)
			{
				// Page 1 empty means there is no data at all, so the empty view is shown; on a
				// later empty page the counter steps back, for example an empty page 3 leaves
				// mStartPage at 2.
				mLvListView.loadNoData(imgResId, txtResId);
				//由于获取数据失败，重新将起始页置为0
				mStartPage = 0;
			} else {
				mLvListView.loadComplete();
				mStartPage--;
			}
		}
	}

	/**
	 * 获取到列表数据后，取消等待对话框，清空列表视图原有数据
	 */
	protected void dismissAndClear()
	{
		// Old rows are cleared only for the first batch (timestamp 0 or page 1), so later pages
		// append to the rows already shown.
		super.dismissProgressDialog();
		clearListView();
	}

	/**
	 * 清空列表视图原有数据
	 */
	private void clearListView()
	{
		// 如果采用的是时间戳加载数据 或者 采用的是页数加载数据
		if ((mIsTimeStamp && mTimeStamp == 0) || !mIsTimeStamp && mStartPage == 1) {
			//清空列表视图数据
			clearResultList();

			//通知适配器数据发生变化
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
			//停止刷新列表视图
			mLvListView.stopRefresh();
		}
	}

	/**
	 * 获取到数据后，进行列表数据更新
	 */
	protected void notifyRefresh() {
		if(mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
		// Both indicators are stopped, whichever gesture started the request.
		mLvListView.stopRefresh();
		mLvListView.stopLoadMore();
	}

	/**
	 * 清空列表视图数据
	 */
	protected abstract void clearResultList();
}
