/*
 * Hosts the app's four main pages in a ViewPager with a matching bottom tab bar, plus a publish
 * button that opens topic creation. onCreate builds the tabs and pages, registers a login-state
 * receiver, requests unread message counts and an update check, and clears the image cache on
 * first run. mTabs and mTabIndicators share index order 0 to 3. mCurrPosition follows the shown
 * page through clicks and onPageSelected, and tab icons cross-fade while swiping. Replies arrive
 * on Handlers that read results from request objects held in fields and either show a dot on the
 * message tab or open an update dialog.
 */
package com.norrevex.mantouandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.BadgeView;
import com.norrevex.mantouandroid.View.MTIconTextView;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.fragment.MTCommunityFragment;
import com.norrevex.mantouandroid.fragment.MTHomeFragment;
import com.norrevex.mantouandroid.fragment.MTMeFragment;
import com.norrevex.mantouandroid.fragment.MTMsgFragment;
import com.norrevex.mantouandroid.net.MTCheckUpdate;
import com.norrevex.mantouandroid.net.MTImagesUpload;
import com.norrevex.mantouandroid.net.MTMsgCountGet;
import com.norrevex.mantouandroid.net.MTMsgUnitCountGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.service.MTDownloadService;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MTHomeActivity extends MTBaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, MTTopBarView.OnTopBarClickListener {
	private String TAG = MTHomeActivity.class.getSimpleName();
	/**
	 * Request code for topic creation; an OK result may carry CODE_FIND_COMMUNITIED to jump to the
	 * community tab.
	 */
	public static final int CODE_CREATE_SUBJECT = 124;
	private MTIconTextView threeIcon;
	private ImageView mIvPublish;
	private BadgeView mBvMsgCount;// 消息未读数
	public static final String CODE_FIND_COMMUNITIED = "CODE_FIND_COMMUNITIED";
	
	// 登录状态广播
	private BroadcastReceiver mLoginStateReceiver;

	private boolean mIsFindCommunity;// 是否发现圈子tab
	
	// tab
	private ViewPager mViewPager;
	private List<MTIconTextView> mTabIndicators = new ArrayList<MTIconTextView>();
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private View mLayoutTabBottom;

	private String[] mTitles = new String[] { "First Fragment !",
			"Second Fragment !", "Third Fragment !", "Fourth Fragment !" };
	/**
	 * Index 0 to 3 of the page last chosen; the publish click relights this tab after
	 * resetOtherTabs has dimmed all of them.
	 */
	private int mCurrPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		MTApplication.initJpushUserTag( MTConfig.getUserId() );
		
		// initFragment sets the adapter on the mViewPager found by initView, and initEvent adds
		// the page listener to it, so these three calls must stay in this order.
		initView();
		initFragment();
		initEvent();
		
		// 发起MsgPart消息数请求
		sendRequestMsgPart();
		
		// 测试代码
		test();
		
		checkAppUpdate();
		
		// 删除缓存图片
		deleteCacheImage();
	}
	
	private void deleteCacheImage() {
		// Runs only while the flag for this TAG is set; posting moves the deletion to a later pass
		// of this thread's message loop instead of running it inside onCreate.
		final boolean isActivityFirst = MTConfig.getActivityFirst(TAG);
		if( isActivityFirst ) {
			new Handler().post( new Runnable() {
					@Override
					public void run() {
						// 删除缓存图片
						File file = new File( MTCommonUtils.getAbsPath(MTConsts.DIR_CACHE_IMAGE) );
						MTCommonUtils.deleteFile(file);
						// Removes the directory itself if it still exists after
						// MTCommonUtils.deleteFile.
						if(file.exists()) {
							file.delete();
						}
						// Cleared after the delete, so the clean-up does not repeat while the flag
						// stays false.
						MTConfig.setActivityFirst(TAG, false);
					}
				} );
		}
	}
	
	@Override
	protected void getIntentData() {
		mIsFindCommunity = getIntent().getBooleanExtra(MTHomeActivity.CODE_FIND_COMMUNITIED, false);
	}
	
	private void test() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is handled, so a cancelled topic creation leaves the tabs as they
		// were.
		if ( resultCode == Activity.RESULT_OK ) {
			switch (requestCode) {
			case CODE_CREATE_SUBJECT: // 创建话题
				mIsFindCommunity = data.getBooleanExtra(MTHomeActivity.CODE_FIND_COMMUNITIED, false);
				if ( mIsFindCommunity ) {
					switchCommunity();
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// 重置其他的TabIndicator的颜色
		resetOtherTabs();
		switch (v.getId()) {
		case R.id.ivPublish:// 点击创建话题
			MobclickAgent.onEvent(this, MTConsts.EVENT_TABBAR_5);
			// The page stays where it is, so its tab stays lit.
			mTabIndicators.get(mCurrPosition).setIconAlpha(1.0f);
			// A positive user id means logged in; otherwise the login screen opens with the shared
			// login request code instead of topic creation.
			if( MTConfig.getUserId() > 0 ) {
				Intent intent = new Intent(this, MTCreateSubjectActivity.class);
				startActivityForResult(intent, CODE_CREATE_SUBJECT);
			} else {
				MTActionUtils.goLogin(this, MTNetConst.CODE_REQUEST_LOGIN_ACTION);
			}
			break;
		case R.id.id_indicator_one:// 点击底部跳转到首页
			mCurrPosition = 0;
			mTabIndicators.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.id_indicator_two:// 点击底部跳转到圈子
			switchCommunity();
			break;
		case R.id.id_indicator_three:// 点击底部跳转到消息
			mCurrPosition = 2;
			mTabIndicators.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
			// Opening the message tab hides the unread dot until showHomeRedPoint is called again.
			if(mBvMsgCount != null)
				mBvMsgCount.setVisibility(View.GONE);
			break;
		case R.id.id_indicator_four:// 点击底部跳转到我
			mCurrPosition = 3;
			mTabIndicators.get(3).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(3, false);
			break;
		}
	}

	/**
	 * 跳转到圈子
	 */
	private void switchCommunity() {
		mCurrPosition = 1;
		mTabIndicators.get(1).setIconAlpha(1.0f);
		mViewPager.setCurrentItem(1, false);
	}
	
	private void initEvent() {
		mViewPager.addOnPageChangeListener(this);
		registerLoginState();
	}
	
	/* 注册登录状态广播 */
	private void registerLoginState() {
		MTLog.trace(TAG, "registerLoginState");
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_LOGIN_STATE);
		if( mLoginStateReceiver == null ) {
			mLoginStateReceiver = new MTLoginStateReceiver();
		}
		registerReceiver(mLoginStateReceiver, filter);
	}
	
	private void initFragment() {
		MTHomeFragment tabOne = new MTHomeFragment();
		mTabs.add(tabOne);
		MTCommunityFragment tabTwo = new MTCommunityFragment();
		mTabs.add(tabTwo);
		MTMsgFragment tabThree = new MTMsgFragment();
		mTabs.add(tabThree);
		MTMeFragment tabFour = new MTMeFragment();
		mTabs.add(tabFour);
		
		// getItem returns the instances built above, so page order is the order they are added
		// here, which matches mTabIndicators.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// With four pages, a limit of 3 keeps every fragment alive whichever page is shown.
		mViewPager.setOffscreenPageLimit(3);
	}

	@Override
	protected void initView() {
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mLayoutTabBottom = findViewById(R.id.layoutTabBottom);

		MTIconTextView one = (MTIconTextView) findViewById(R.id.id_indicator_one);
		mTabIndicators.add(one);
		MTIconTextView two = (MTIconTextView) findViewById(R.id.id_indicator_two);
		mTabIndicators.add(two);
		threeIcon = (MTIconTextView) findViewById(R.id.id_indicator_three);
		mTabIndicators.add(threeIcon);
		MTIconTextView four = (MTIconTextView) findViewById(R.id.id_indicator_four);
		mTabIndicators.add(four);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		threeIcon.setOnClickListener(this);
		four.setOnClickListener(this);

		// Only the first tab starts lit, matching the pager's starting page 0.
		one.setIconAlpha(1.0f);
		
		mIvPublish = (ImageView)findViewById(R.id.ivPublish);
		mIvPublish.setOnClickListener(this);
	}

	/**
	 * 重置其他的TabIndicator的颜色
	 */
	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicators.size(); i++) {
			mTabIndicators.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// While between pages, position is the left page and position + 1 the right one, so the
		// index stays in range. At an offset of 0.25 the left icon shows at 0.75 alpha and the
		// right at 0.25.
		if (positionOffset > 0) {
			MTIconTextView left = mTabIndicators.get( position );
			MTIconTextView right = mTabIndicators.get( position + 1 );

			left.setIconAlpha( 1 - positionOffset );
			right.setIconAlpha(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		this.mCurrPosition = position;
		// Pages 0 to 3 give event names ending in 1 to 4.
		String tabDesc = MTConsts.EVENT_TABBAR_PART + (position + 1);
		MobclickAgent.onEvent(MTHomeActivity.this, tabDesc);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/** APP更新 */
	private MTUpdateHandler mUpdateHandler;
	// APP更新
	private MTCheckUpdate mAppUpdation;
	private MTImagesUpload imagesUpload;
	// 检查APP更新
	private void checkAppUpdate() {
		// 每36小时检查一次版本更新
		long checkInterval = 36 * 3600 * 1000;// 毫秒
		long lastUpdateTime = MTConfig.getLastUpdateTime();
		long currentTime = System.currentTimeMillis();
		// A stored time of 0, written for a forced update, makes this test always pass.
		if ( currentTime - lastUpdateTime > checkInterval ) {
			MTLog.trace(TAG, "检查版本更新");
			// 发送版本更新请求
			mUpdateHandler = new MTUpdateHandler();
			mAppUpdation = new MTCheckUpdate();
			mAppUpdation.sendRequest(mUpdateHandler);
		}
	}
	
	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			MTLog.error(TAG, "btn_topbar_back is clicked");
			break;
		case R.id.btn_topbar_btn1:
			MTLog.error(TAG, "btn_topbar_btn1 is clicked");
			break;
		case R.id.btn_topbar_btn2:
			MTLog.error(TAG, "btn_topbar_btn2 is clicked");
			break;
		}
	}
	
	/** 消息个数请求 */
	private MTMsgCountGet mMsgCountGet;
	/** 发送消息个数请求 */
	private void sendRequestMsgPart() {
		// Counts are only requested for a logged-in user; the login receiver calls this again
		// after a login.
		if ( MTConfig.getUserId() > 0 ) {
			mMsgCountGet = new MTMsgCountGet();
			// The handler reads its result from the field mMsgCountGet, so the field must still
			// hold this request when the reply arrives.
			MTMsgCountHandler countHandler = new MTMsgCountHandler();
			mMsgCountGet.sendRequest(countHandler, MTConfig.getUserId() );
			
			sendRequestMsgUnit();
		}
	}
	
	private void sendRequestMsgUnit() {
		final MTMsgUnitCountGet msgUnitCountGet = new MTMsgUnitCountGet();
		msgUnitCountGet.sendRequest(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					// The dot appears only when status is 1, the server marks the count as shown,
					// and the total is positive.
					if ( msgUnitCountGet.mMsgUnitCount.status == 1 
							&& msgUnitCountGet.mMsgUnitCount.data.show ) {
						// 有需要显示的
						if ( msgUnitCountGet.mMsgUnitCount.data.total > 0 ) {
							showHomeRedPoint();
						}
					}
					break;
				}
			}
		}, MTConfig.getUserId(), 1);
	}
	
	/** 消息数请求 */
	private class MTMsgCountHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if ( mMsgCountGet.mMsgCount.status == 1 ) {
					// 成功
					int commentTotal = mMsgCountGet.mMsgCount.data.commentTotal;// 评论数
					int likeTotal = mMsgCountGet.mMsgCount.data.likeTotal;// 点赞数
					// A single comment or like is enough to show the dot.
					if ( commentTotal > 0 || likeTotal > 0 ) {
						showHomeRedPoint();
					}
				}
				break;
			}
		}
	}
	
	private void showHomeRedPoint() {
		// Built once and attached to the message tab icon as a dot; later calls only make it
		// visible again.
		if(mBvMsgCount == null) {
			mBvMsgCount = new BadgeView(MTHomeActivity.this);
			mBvMsgCount.setTargetView(threeIcon);
			mBvMsgCount.setBadgePoint();
			int marginTop = getResources().getDimensionPixelSize(R.dimen.margin5);
			int marginRight = getResources().getDimensionPixelSize(R.dimen.twodp);
			mBvMsgCount.setBadgeMargin(0, marginRight, marginTop, 0);
		} else {
			mBvMsgCount.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MTConfig.setQuitLoginState(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in registerLoginState, which onCreate reaches once
		// through initEvent.
		if( mLoginStateReceiver != null )
			unregisterReceiver(mLoginStateReceiver);
	}
	
	/** 下载APP新版本 */
	private class MTUpdateHandler extends Handler {
		private void update() {
			Intent updateIntent = new Intent( MTHomeActivity.this, MTDownloadService.class );
			// Passes the server's apk url to MTDownloadService together with the fixed file name
			// unit.apk.
			updateIntent.putExtra(MTDownloadService.TAG_DOWN_URL, mAppUpdation.mResult.apkUrl);
			updateIntent.putExtra(MTDownloadService.TAG_FILE_NAME, "unit.apk");
			MTHomeActivity.this.startService(updateIntent);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// If status is not 1, no time is stored, so the check runs again on the next
				// onCreate.
				if ( mAppUpdation.mResult.status == 1 ) {
					if ( mAppUpdation.mResult.newVersion > MTApplication.sAppVersionCode ) {
						// 有新版本
						String message = mAppUpdation.mResult.message;
						if ( TextUtils.isEmpty(message) ) {
							message = getString(R.string.find_new_version);
						}
						// Modes other than 1 and 2 show nothing and store no time.
						switch (mAppUpdation.mResult.updateMode) {
						case 1:// 可选升级
							// A version at or below the skipped one gets no dialog; only the check
							// time is stored, which delays the next check by 36 h.
							if ( mAppUpdation.mResult.newVersion <= MTConfig.getSkipVersion() ) {
								// 忽略过该更新
								MTConfig.setLastUpdateTime( System.currentTimeMillis() );
								break;
							}
							AlertDialog.Builder alert = new AlertDialog.Builder(MTHomeActivity.this);
							// Choosing update stores no check time, so the next onCreate checks
							// again. Skipping stores both the time and this version.
							alert.setTitle(R.string.app_update).setMessage(message).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									update();
								}
							})
							.setNegativeButton(R.string.skip_this_version, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MTConfig.setLastUpdateTime( System.currentTimeMillis() );
									MTConfig.setSkipVersion(mAppUpdation.mResult.newVersion);
									dialog.dismiss();
								}
							});
							alert.create().show();
							break;
						case 2:// 强制升级
							// Zeroing both makes every onCreate check again and stops an earlier
							// skip from hiding this version.
							MTConfig.setLastUpdateTime(0);
							MTConfig.setSkipVersion(0);
							AlertDialog.Builder forcedAlert = new AlertDialog.Builder(MTHomeActivity.this);
							// The dialog cannot be cancelled and has one button, so update is the
							// only way to close it.
							forcedAlert.setTitle(R.string.app_update).setCancelable(false).setMessage(message).setPositiveButton(R.string.please_update, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									update();
								}
							});
							forcedAlert.create().show();
							break;
						}
					} else {
						// 已是新版本
						MTConfig.setLastUpdateTime( System.currentTimeMillis() );
					}
				}
				break;
			default:
				MTLog.error(TAG, "msg.what:" + msg.what);
				break;
			}
		}
	}
	
	private Handler mTempHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(imagesUpload != null) {
				MTLog.trace(TAG, imagesUpload.mResult);
			}
			MTLog.error(TAG, "" + msg.what);
			super.handleMessage(msg);
		}
	};
	
	private class MTLoginStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as logged out, which hides the dot.
			boolean isLogin = intent.getBooleanExtra(MTConsts.CODE_LOGIN_STATE, false);
			MTLog.trace(TAG, "MTLoginStateReceiver onReceive isLogin:" + isLogin);
			if ( isLogin ) {
				sendRequestMsgPart();
			} else {
				if ( mBvMsgCount != null ) {
					mBvMsgCount.setVisibility(View.GONE);
				}
			}
		}
	}
}
