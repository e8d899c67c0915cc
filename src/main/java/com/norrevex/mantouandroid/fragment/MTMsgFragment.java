/*
 * The message tab: unread comment and like counts, plus an admin entry with join-request counts,
 * or a login prompt when no user is signed in. sendRequest is the one refresh path, run on login
 * broadcasts, on becoming visible after the first load, and on resume while visible. Its two
 * requests run side by side, each reporting to its own Handler. Each handler reads the result from
 * its request object and updates the views only if the fragment is still added and a user is still
 * logged in. initData creates both request objects and registers the receiver that onDestroy
 * unregisters.
 */
package com.norrevex.mantouandroid.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.activity.MTCommentMeActivity;
import com.norrevex.mantouandroid.activity.MTCommunityAdminActivity;
import com.norrevex.mantouandroid.activity.MTLikeMeActivity;
import com.norrevex.mantouandroid.activity.MTSmallUActivity;
import com.norrevex.mantouandroid.bean.MTMsgCount;
import com.norrevex.mantouandroid.bean.MTMsgUnitCount;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTMsgCountGet;
import com.norrevex.mantouandroid.net.MTMsgUnitCountGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息页（首页第三个tab）：评论我的、赞我的、小U助手、我管理的社群的加入申请
 */
public class MTMsgFragment extends MTBaseFragment implements View.OnClickListener {
	private final String TAG = MTMsgFragment.class.getSimpleName();

	private MTTopBarView mTopBarView;
	private View mLayoutEntries;
	private View mLayoutLogin;
	private TextView mTvCommentCount;
	private TextView mTvLikeCount;
	private View mLayoutAdmin;
	private View mLineAdmin;
	private TextView mTvAdminCount;
	private TextView mTvAdminDesc;
	private TextView mTvAdminDate;

	/** 评论数、点赞数请求 */
	private MTMsgCountGet mMsgCountGet;
	/** 社群助手（加入申请）数请求 */
	private MTMsgUnitCountGet mMsgUnitCountGet;

	/** 登录状态广播 */
	private BroadcastReceiver mLoginStateReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg, container, false);
		initView(view);

		isFirst = true;
		lazyLoad();
		return view;
	}

	private void initView(View view) {
		mTopBarView = (MTTopBarView) view.findViewById(R.id.vTopBar);
		mTopBarView.setTitle(R.string.sc_msg_title);

		mLayoutEntries = view.findViewById(R.id.layoutMsgEntries);
		mLayoutLogin = view.findViewById(R.id.layoutMsgLogin);
		mTvCommentCount = (TextView) view.findViewById(R.id.tvMsgCommentCount);
		mTvLikeCount = (TextView) view.findViewById(R.id.tvMsgLikeCount);
		mLayoutAdmin = view.findViewById(R.id.layoutMsgAdmin);
		mLineAdmin = view.findViewById(R.id.lineMsgAdmin);
		mTvAdminCount = (TextView) view.findViewById(R.id.tvMsgAdminCount);
		mTvAdminDesc = (TextView) view.findViewById(R.id.tvMsgAdminDesc);
		mTvAdminDate = (TextView) view.findViewById(R.id.tvMsgAdminDate);

		view.findViewById(R.id.layoutMsgComment).setOnClickListener(this);
		view.findViewById(R.id.layoutMsgLike).setOnClickListener(this);
		view.findViewById(R.id.layoutMsgSmallU).setOnClickListener(this);
		mLayoutAdmin.setOnClickListener(this);
		view.findViewById(R.id.btnMsgLogin).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The request objects are created once and reused; the handlers read their result fields.
		mMsgCountGet = new MTMsgCountGet();
		mMsgUnitCountGet = new MTMsgUnitCountGet();
		registerLoginState();
	}

	/**
	 * 未登录时只显示登录入口；已登录时请求评论数、点赞数和社群助手消息
	 */
	@Override
	protected void sendRequest() {
		// A positive user id counts as logged in; zero or a negative id shows the login prompt
		// instead.
		if (MTConfig.getUserId() > 0) {
			mLayoutEntries.setVisibility(View.VISIBLE);
			mLayoutLogin.setVisibility(View.GONE);

			// A new Handler for each call ties each response to the request that produced it.
			mMsgCountGet.sendRequest(new MTMsgCountHandler(), MTConfig.getUserId());
			mMsgUnitCountGet.sendRequest(new MTMsgUnitCountHandler(), MTConfig.getUserId(), 1);
		} else {
			MTLog.trace(TAG, "用户尚未登录,不发送请求");
			// Clears the counts and hides the admin entry, so nothing from the previous user stays
			// on screen after logout.
			resetViewData();
			mLayoutEntries.setVisibility(View.GONE);
			mLayoutLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 清空所有未读数和社群助手消息
	 */
	private void resetViewData() {
		setCount(mTvCommentCount, 0);
		setCount(mTvLikeCount, 0);
		setCount(mTvAdminCount, 0);
		mLayoutAdmin.setVisibility(View.GONE);
		mLineAdmin.setVisibility(View.GONE);
	}

	/** 显示未读数，0时隐藏 */
	private void setCount(TextView tvCount, int count) {
		if (count > 0) {
			// Counts above 99 show the sc_msg_count_more text instead of the number: 150 shows
			// that text, 7 shows "7", and 0 or a negative count hides the badge.
			tvCount.setText(count > 99 ? getString(R.string.sc_msg_count_more) : String.valueOf(count));
			tvCount.setVisibility(View.VISIBLE);
		} else {
			tvCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMsgLogin:
			MTActionUtils.goLogin(getActivity());
			break;
		case R.id.layoutMsgComment:
			MobclickAgent.onEvent(getContext(), MTConsts.EVENT_MESSAGE_COMMENT);
			// 查看后未读数由服务器清零
			setCount(mTvCommentCount, 0);
			startActivity(new Intent(getContext(), MTCommentMeActivity.class));
			break;
		case R.id.layoutMsgLike:
			MobclickAgent.onEvent(getContext(), MTConsts.EVENT_MESSAGE_LIKE);
			// Cleared locally before the likes page opens, the same as for comments.
			setCount(mTvLikeCount, 0);
			startActivity(new Intent(getContext(), MTLikeMeActivity.class));
			break;
		case R.id.layoutMsgSmallU:
			startActivity(new Intent(getContext(), MTSmallUActivity.class));
			break;
		case R.id.layoutMsgAdmin:
			// The admin count is not cleared here; it changes only when a later response arrives.
			startActivity(new Intent(getContext(), MTCommunityAdminActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 首次展示由lazyLoad请求，之后每次展示都刷新
		boolean loaded = !isFirst && mMsgCountGet != null;
		// loaded is read before super.setUserVisibleHint, so it reflects the state from before the
		// base class handles this hint; a non-null mMsgCountGet means initData has already run.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && loaded) {
			sendRequest();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// 从评论、点赞等页面返回时刷新
		if (isVisible && !isFirst) {
			sendRequest();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLoginStateReceiver != null) {
			// Unregistered on the same context it was registered on in registerLoginState; the
			// field is cleared so a second call does nothing.
			getContext().unregisterReceiver(mLoginStateReceiver);
			mLoginStateReceiver = null;
		}
	}

	/**
	 * 注册登录状态广播
	 */
	private void registerLoginState() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_LOGIN_STATE);
		// An existing receiver instance is reused rather than replaced.
		if (mLoginStateReceiver == null) {
			mLoginStateReceiver = new MTLoginStateReceiver();
		}
		getContext().registerReceiver(mLoginStateReceiver, filter);
	}

	private class MTLoginStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTLoginStateReceiver onReceive");
			// 登录则请求消息数，退出则显示登录入口
			sendRequest();
		}
	}

	/** 评论数、点赞数 */
	private class MTMsgCountHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Responses that arrive after the fragment is detached or the user has logged out are
			// dropped, so old counts can't reappear over the login prompt.
			if (!isAdded() || MTConfig.getUserId() <= 0) {
				return;
			}
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				MTMsgCount msgCount = mMsgCountGet.mMsgCount;
				// Anything other than a non-null body with status 1 and data is shown as a busy
				// server.
				if (msgCount != null && msgCount.status == 1 && msgCount.data != null) {
					setCount(mTvCommentCount, msgCount.data.commentTotal);
					setCount(mTvLikeCount, msgCount.data.likeTotal);
				} else {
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
	}

	/** 社群助手：我管理的社群的加入申请数和最近一条消息 */
	private class MTMsgUnitCountHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Unlike the count handler, this handler stays silent on every failure.
			if (!isAdded() || MTConfig.getUserId() <= 0 || msg.what != MTNetConst.MSG_RESP_OK) {
				// 网络错误已由评论数请求提示
				return;
			}
			MTMsgUnitCount unitCount = mMsgUnitCountGet.mMsgUnitCount;
			if (unitCount == null || unitCount.status != 1 || unitCount.data == null) {
				return;
			}
			// show为false表示没有管理的社群
			int visibility = unitCount.data.show ? View.VISIBLE : View.GONE;
			// The divider follows the entry, so both show or hide together.
			mLayoutAdmin.setVisibility(visibility);
			mLineAdmin.setVisibility(visibility);
			setCount(mTvAdminCount, unitCount.data.total);
			// An empty recent message falls back to the default description; an empty date hides
			// the date view.
			if (!TextUtils.isEmpty(unitCount.data.recentMsg)) {
				mTvAdminDesc.setText(unitCount.data.recentMsg);
			} else {
				mTvAdminDesc.setText(R.string.sc_msg_admin_desc);
			}
			if (!TextUtils.isEmpty(unitCount.data.recentDate)) {
				mTvAdminDate.setText(unitCount.data.recentDate);
				mTvAdminDate.setVisibility(View.VISIBLE);
			} else {
				mTvAdminDate.setVisibility(View.GONE);
			}
		}
	}
}
