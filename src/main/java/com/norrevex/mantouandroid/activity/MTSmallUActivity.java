/*
 * Shows the user's "Small U" message list, fetched by timestamp ten at a time and prepended on
 * pull-to-refresh. sendRequest puts the base list into timestamp mode and sends the user id, the
 * current mTimeStamp and the page size. The response handler clears the list on the first load,
 * prepends new items, stores the first item's createDate as the next timestamp and restores the
 * scroll position. Each row shows the date and the message with a colored suffix. Tapping the text
 * opens a community or topic detail, chosen by the message's objectType.
 */
package com.norrevex.mantouandroid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.View.XXListView;
import com.norrevex.mantouandroid.bean.MTMsgSmallU;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTMsgsSmallUGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;

/**
 * @ClassName: MTSmallUActivity.java
 * @Description: 小U祝您，我的消息
 */
public class MTSmallUActivity extends MTBaseListActivity implements MTTopBarView.OnTopBarClickListener, View.OnClickListener,
		XXListView.IXListViewListener {

	private final String			TAG			= MTSmallUActivity.class.getSimpleName();

	private XXListView				mLvListView;

	private ArrayList<MTMsgSmallU>	mResultList;												// 显示的消息数据

	private MTMsgsSmallUGet			mMsgsSmallUGet;

	/**
	 * Page size sent with every request; it is also used to compute the scroll position after a
	 * page is prepended.
	 */
	private final int				fPerPageCount	= 10;										// 每次请求的数据量设置10条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_u);
		initView();
		initData();
		sendRequest();
	}

	protected void initData() {
		mResultList = new ArrayList<MTMsgSmallU>();
		mAdapter = new MTSmallUAdapter();

		mLvListView.setAdapter(mAdapter);
	}

	protected void sendRequest() {
		mIsTimeStamp = true;

		super.sendRequest();

		// Nothing is sent without a logged-in user (id above 0), so the handler does not run and
		// the list stays as it is.
		if (MTConfig.getUserId() > 0) {
			if (mMsgsSmallUGet == null) {
				mMsgsSmallUGet = new MTMsgsSmallUGet();
			}
			mMsgsSmallUGet.sendRequest(mMsgsSmallUHandler, MTConfig.getUserId(), mTimeStamp, fPerPageCount);
		}
	}

	@Override
	protected void dismissAndClear() {
		super.dismissProgressDialog();

		clearListView();
	}

	private void clearListView() {
		// Clears only on a first load: in timestamp mode when mTimeStamp is still 0, in page mode
		// when mStartPage is 1. Refreshes with a stored timestamp keep the existing rows so new
		// ones can be prepended.
		if ((mIsTimeStamp && mTimeStamp == 0) || (!mIsTimeStamp && mStartPage == 1)) {
			clearResultList();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mLvListView.stopRefresh();
		}
	}

	protected void hintNoMoreData() {
		// Every branch shows the top "no more data" footer. In page mode the page counter also
		// steps back: page 1 becomes 0, and any other page is decremented.
		if (mIsTimeStamp) {
			mLvListView.loadNoMoreDataTop();//调用ListView封装好的无更多数据显示方法
		} else {
			if (mStartPage == 1) {
				mLvListView.loadNoMoreDataTop();
				mStartPage = 0;
			} else {
				mLvListView.loadNoMoreDataTop();
				mStartPage--;
			}
		}
	}

	protected void initView() {

		initBasicView();

		mLvListView = (XXListView) findViewById(R.id.lvListView);
		mLvListView.setPullRefreshEnable(true);
		// Only pull-down refresh is enabled, so loading is driven by onRefresh.
		mLvListView.setPullLoadEnable(false);
		mLvListView.setXListViewListener(this);

		mTopBarView.setTopBarClickListener(this);
		mTopBarView.showBackBtn();
		mTopBarView.setTitle(R.string.small_u);
	}

	@Override
	protected void clearResultList() {
		mResultList.clear();
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
			case R.id.btn_topbar_back:
				finish();
				break;
		}
	}

	@Override
	public void onRefresh() {
		// A timestamp of 0 would make clearListView wipe the list. -1 avoids the clear but still
		// counts as a first entry (below 1) in the handler.
		if (mTimeStamp == 0) {
			mTimeStamp = -1;
		}
		sendRequest();
	}

	@Override
	public void onLoadMore() {
		// Sets page 0 and timestamp -1 before requesting, so the handler treats the response as a
		// first entry and does not clear the list.
		mStartPage = 0;
		mTimeStamp = -1;
		sendRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvItemMsgText:
				// The tag is the row position set in getView, so it indexes mResultList directly.
				MTMsgSmallU smallU = mResultList.get((Integer) v.getTag());
				if (null != smallU) {
					MTLog.trace(TAG, "smallU.communityId:" + smallU.communityId + "; smallU.objectType:" + smallU.objectType + "; smallU.objectId" + smallU.objectId);

					// Type 1 opens the community detail. Type 2 opens the topic when objectId is
					// non-zero, and type 0 opens the community when communityId is non-zero. Any
					// other combination does nothing.
					if (smallU.objectType == 1) {
						MTActionUtils.goCommunityDetail(this, smallU.communityId);
					} else if (smallU.objectType == 2 && smallU.objectId != 0) {
						MTActionUtils.goTopicDetail(this, smallU.objectId);
					} else if (smallU.objectType == 0 && smallU.communityId != 0) {
						MTActionUtils.goCommunityDetail(this, smallU.communityId);
					}
				}
				break;
		}
	}

	@Override
	protected void notifyRefresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mLvListView.stopRefresh();
		mLvListView.stopLoadMore();
	}

	private void initItemView(View view, ViewHolder holder) {
		holder.tvItemDateTime = (TextView) view.findViewById(R.id.tvItemDateTime);
		holder.tvItemMsgText = (TextView) view.findViewById(R.id.tvItemMsgText);
		holder.tvItemMsgText.setOnClickListener(this);
	}

	// 加载小U消息
	private class MTSmallUAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MTMsgSmallU msgSmallU = mResultList.get(position);

			ViewHolder holder;

			// Each row view is inflated once and then reused through the ViewHolder stored as its
			// tag.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = View.inflate(MTSmallUActivity.this, R.layout.item_small_u, null);
				initItemView(convertView, holder);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvItemDateTime.setText(MTCommonUtils.ConvertLongDateToString(msgSmallU.createDate, MTConsts.DATE_FORMAT_YMDHM));
			holder.tvItemMsgText.setText(getSpannableSmallU(msgSmallU.message, msgSmallU.hyperMessage));
			// A recycled view gets the current position each time, so the shared click listener
			// reads the right message.
			holder.tvItemMsgText.setTag(position);
			return convertView;
		}

	}

	class ViewHolder {
		TextView	tvItemDateTime;

		TextView	tvItemMsgText;
	}

	private Handler	mMsgsSmallUHandler	= new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// Runs first on every response, so a first load clears the list before new rows are
			// added.
			dismissAndClear();

			switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if (mMsgsSmallUGet.mResult.status == 1) {

						// 请求成功解析数据
						if (mMsgsSmallUGet.mResult.data.content.size() > 0) {
							// 有数据
							boolean firstEnter = mTimeStamp < 1;
							// An mTimeStamp below 1 (0 or -1) marks a first entry. After this line
							// it holds the createDate of the first item in the received page,
							// which is sent as the timestamp of the next request.
							mTimeStamp = mMsgsSmallUGet.mResult.data.content.get(0).createDate;

							// New items go to the head of the list in the order received.
							mResultList.addAll(0, mMsgsSmallUGet.mResult.data.content);
							notifyRefresh();

							if (firstEnter) {
								mLvListView.setSelection(mLvListView.getBottom());
							} else {
								// Scrolls near the previous top row. For example, 20 existing rows
								// plus 3 new ones give 23 % 10 = 3, which selects index 3, the
								// first old row. A total that is a multiple of 10 selects index
								// 10.
								int tPosition = mResultList.size() % fPerPageCount;
								tPosition = tPosition == 0 ? fPerPageCount : tPosition;
								mLvListView.setSelection(tPosition);
							}
						} else {
							// On an empty page the footer is shown and the stored timestamp stays
							// unchanged.
							hintNoMoreData();
						}
					} else {
						// Any status other than 1 is reported as a busy server.
						hintServerBusy();
					}
					break;

				case MTNetConst.MSG_NET_NO_OPEN:
					hintNetNoOpen();
					break;

				default:
					hintNetConnError();
					break;
			}
		}
	};

	/**
	 * 获得小U的spannablestring，并加上固定颜色后缀
	 * @param text 消息文字
	 * @param tAppend 后缀文字
	 * @return Spannable
	 */
	private Spannable getSpannableSmallU(String text, String tAppend) {

		// An empty hyperMessage falls back to the click_look_at_detail string.
		if (TextUtils.isEmpty(tAppend)) {
			tAppend = getString(R.string.click_look_at_detail);
		}

		SpannableString span = new SpannableString(text + tAppend);

		int length = text.length();
		// Colors only the suffix: for text of length 5 and a suffix of length 4, the span covers 5
		// to 9. EXCLUSIVE_INCLUSIVE lets text inserted at the end take the color too.
		span.setSpan(MTCommonUtils.sColorSpanMain, length, length + tAppend.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return span;
	}
}
