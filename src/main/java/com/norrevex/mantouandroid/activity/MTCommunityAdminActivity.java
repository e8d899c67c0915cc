/*
 * Lists the communities the current user administers, each with its count of pending join
 * messages, loaded ten per page by page number. Every resume calls onRefresh, and sendRequest
 * advances mStartPage before asking for the next page, appending results to mResultList. Tapping a
 * row opens MTMemberAuditActivity for that row's community with the low admin level.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.BadgeView;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTMsgJoinUnit;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTMsgsJoinUnitGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;

import java.util.ArrayList;

public class MTCommunityAdminActivity extends MTBaseListActivity implements
		AdapterView.OnItemClickListener, MTTopBarView.OnTopBarClickListener {
	private final String TAG = MTCommunityAdminActivity.class.getSimpleName();
	/**
	 * Single request object; the response handler reads its mMsgsJoinUnit field.
	 */
	private MTMsgsJoinUnitGet mMsgsJoinUnitGet;
	/**
	 * Rows shown by the adapter and indexed by onItemClick.
	 */
	private ArrayList<MTMsgJoinUnit> mResultList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_admin);

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads through the base class's onRefresh.
		onRefresh();
	}

	@Override
	protected void sendRequest() {
		super.sendRequest();

		// The page number is advanced before the request, so each call asks for the page after the
		// last one loaded, 10 items at a time.
		mStartPage++;
		mMsgsJoinUnitGet.sendRequest(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissAndClear();
				// 0 means a response arrived and 4 means the network is off. Any other value is a
				// connection error. A failed page is asked for again by the next load.
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					// Status 1 with rows appends them; status 1 with no rows shows the empty hint
					// and keeps the advanced page number.
					if (mMsgsJoinUnitGet.mMsgsJoinUnit.status == 1) {
						int size = mMsgsJoinUnitGet.mMsgsJoinUnit.data.content
								.size();
						if (size > 0) {
							mResultList
									.addAll(mMsgsJoinUnitGet.mMsgsJoinUnit.data.content);
							notifyRefresh();
						} else {
							hintNoMoreData(R.drawable.msg_none,
									R.string.no_newest_audit_msg);
						}
					} else {
						mStartPage--;
						hintServerBusy();
					}
					break;
				case MTNetConst.MSG_NET_NO_OPEN:
					mStartPage--;
					hintNetNoOpen();
					break;
				default:
					mStartPage--;
					hintNetConnError();
					break;
				}
			};
		}, MTConfig.getUserId(), mStartPage, 10);
	}

	private void initData() {
		mResultList = new ArrayList<MTMsgJoinUnit>();
		mAdapter = new MTMsgsJoinUnitAdapter();
		mLvListView.setAdapter(mAdapter);

		mMsgsJoinUnitGet = new MTMsgsJoinUnitGet();
	}

	@Override
	protected void initView() {
		super.initView();

		mTopBarView.setTitle(R.string.community_admin);
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);

		mLvListView.setOnItemClickListener(this);
	}

	@Override
	protected void clearResultList() {
		mResultList.clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id equals the position because the adapter's getItemId returns the position.
		int index = (int) id;
		Intent intent = new Intent(this, MTMemberAuditActivity.class);
		intent.putExtra(MTConsts.CODE_ID_COMMUNITY, mResultList.get(index).communityId);
		// Members are reviewed at the low admin level from this screen.
		intent.putExtra(MTNetConst.CODE_ADMIN_LEVEL, MTNetConst.LEVEL_ADMIN_LOW);
		startActivity(intent);
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class MTMsgsJoinUnitAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResultList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mResultList by getView and onItemClick rather than
			// through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MTCommunityAdminActivity.this,
						R.layout.item_community, null);
				holder = new ViewHolder();
				initItemView(convertView, holder);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MTMsgJoinUnit msgJoin = mResultList.get(position);

			// The placeholder is reset on each bind so a recycled row shows no earlier logo.
			holder.ivItemImage.setImageResource(R.drawable.default_photo);
			String logo = msgJoin.communityLogo;
			if (!TextUtils.isEmpty(logo)) {
				holder.ivItemImage.setTag(logo);
				MTNetImageLoader.getInstance().imageDownload(logo,
						holder.ivItemImage, MTConsts.DIR_CACHE_IMAGE);
			}

			holder.tvItemTitle.setText(msgJoin.communityName);

			// A count of 0 shows the no-message text and hides the badge; e.g. msgNum 3 formats
			// msg_count_join_unit with 3 and shows the badge.
			int msgCount = msgJoin.msgNum;
			if (msgCount == 0) {
				holder.tvItemLabel1.setText(R.string.no_newest_audit_msg);
				holder.bvMsgCount.setVisibility(View.GONE);
			} else {
				holder.tvItemLabel1.setText(String.format(
						getString(R.string.msg_count_join_unit),
						msgJoin.msgNum));
				holder.bvMsgCount.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	private void initItemView(View convertView, ViewHolder holder) {
		holder.ivItemImage = (ImageView) convertView
				.findViewById(R.id.ivItemImage);
		holder.tvItemTitle = (TextView) convertView
				.findViewById(R.id.tvItemTitle);
		holder.tvItemLabel1 = (TextView) convertView
				.findViewById(R.id.tvItemLabel1);

		// The badge is built in code and attached to the row's image with zero margins; getView
		// only toggles its visibility.
		holder.bvMsgCount = new BadgeView(this);
		holder.bvMsgCount.setTargetView(holder.ivItemImage);
		holder.bvMsgCount.setBadgePoint();
		holder.bvMsgCount.setBadgeMargin(0, 0, 0, 0);
	}

	class ViewHolder {
		ImageView ivItemImage;
		TextView tvItemTitle;
		TextView tvItemLabel1;
		BadgeView bvMsgCount;
	}
}
