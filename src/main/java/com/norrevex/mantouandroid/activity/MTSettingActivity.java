/*
 * Settings screen with three actions: open the feedback page, open the app's store listing, and
 * log out. Logging out clears the stored user id and head image URL and sets the quit flag. It
 * then re-registers the push tag, broadcasts the logged-out state and finishes with RESULT_OK.
 * When the login way is 1, it also asks UMShareAPI to remove the WeChat authorization if WeChat is
 * installed, and on completion the listener runs the same local clearing again.
 */
package com.norrevex.mantouandroid.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * @ClassName: MTSettingActivity.java
 * @Description: 设置页面，可以进行意见反馈，给我们点赞，退出登录等操作
 */
public class MTSettingActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener, View.OnClickListener {

	private final String	TAG	= MTSettingActivity.class.getSimpleName();

	private TextView		tvQuitLogin;								// 退出登录按钮

	private LinearLayout	layoutFeedback;								// 进入反馈页面按钮

	private LinearLayout	layoutLikeUs;								// 给我们点赞按钮

	private UMShareAPI		mShareAPI	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		// Used only by deleteAuth to remove the WeChat authorization.
		mShareAPI = UMShareAPI.get(this);
	}

	@Override
	protected void initView() {
		super.initView();

		mTopBarView.setTitle(R.string.action_settings);
		mTopBarView.setTopBarClickListener(this);
		mTopBarView.showBackBtn();
		layoutLikeUs = (LinearLayout) findViewById(R.id.layoutLikeUs);
		layoutLikeUs.setOnClickListener(this);
		layoutFeedback = (LinearLayout) findViewById(R.id.layoutFeedback);
		layoutFeedback.setOnClickListener(this);
		tvQuitLogin = (TextView) findViewById(R.id.tvQuitLogin);
		tvQuitLogin.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layoutFeedback:
				MTLog.trace(TAG, "点击了进入反馈页面按钮");
				Intent intent = new Intent(this, MTFeedbackActivity.class);
				startActivity(intent);
				break;

			case R.id.layoutLikeUs:
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app store on the device
					showToast("没有找到应用市场");
				}
				break;

			case R.id.tvQuitLogin:
				MTLog.trace(TAG, "点击了退出登录按钮");
				// The local logout runs first and finishes the activity; the authorization removal
				// below is then started from the finishing activity.
				quitClearLocal();
				if (MTConfig.getLoginWay() == 1)
					deleteAuth();
				break;

			default:
				break;
		}
	}

	/**
	 * Any component registered for ACTION_LOGIN_STATE receives the boolean under CODE_LOGIN_STATE.
	 */
	private void sendBroadcastLoginState(boolean isLogined) {
		MTLog.trace(TAG, "sendBroadcastLoginState isLogined:" + isLogined);
		Intent intent = new Intent(MTConsts.ACTION_LOGIN_STATE);
		intent.putExtra(MTConsts.CODE_LOGIN_STATE, isLogined);
		sendBroadcast(intent);
	}

	private void quitClearLocal() {
		MTConfig.setUserId(0);
		MTConfig.setHeadUrl("");
		MTConfig.setQuitLoginState(true);
		// Runs after setUserId(0), so the push tag uses the id read back after the reset.
		MTApplication.initJpushUserTag(MTConfig.getUserId());

		setResult(RESULT_OK, new Intent());
		showToast("成功退出");
		sendBroadcastLoginState(false);
		finish();
	}

	/**
	 * 展示版本信息
	 */
	public void showVersionName(View view) {
		try {
			String pkName = this.getPackageName();
			// Reads the package info twice, once for versionName and once for versionCode. Any
			// exception, such as the package not being found, is caught and no toast appears.
			String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			int versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			showToastLong("version: " + versionName + "; code:" + versionCode);
		} catch (Exception e) {
		}
	}

	private UMAuthListener	umdelAuthListener	= new UMAuthListener() {

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			MTLog.trace(TAG, "delete Authorize cancel");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			MTLog.trace(TAG, "delete Authorize succeed");
			// On success the local logout runs again, so the toast, broadcast, result and finish
			// all happen a second time.
			quitClearLocal();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			MTLog.trace(TAG, "delete Authorize fail");
		}
	};

	public void deleteAuth() {
		// When WeChat is not installed, no removal is requested and only the local logout takes
		// effect.
		if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
			SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
			mShareAPI.deleteOauth(this, platform, umdelAuthListener);
		}
	}

}
