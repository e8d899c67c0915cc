/*
 * Shows and edits one community's settings; the community id, the user's admin level and the join
 * state arrive as intent extras. The admin level and join state decide which rows and whether the
 * quit button show. Each resume reloads the community record to drive the auto-audit switch, and
 * admins also reload the pending-audit marker. Toggling the switch uploads the whole record and
 * flips it back if the upload fails. A login broadcast, listened for from onCreate until
 * onDestroy, re-reads the join state and admin list and redraws the rows.
 */
package com.norrevex.mantouandroid.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.kyleduo.switchbutton.SwitchButton;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTAdmin;
import com.norrevex.mantouandroid.bean.MTKind;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTAdminsGet;
import com.norrevex.mantouandroid.net.MTCommunityQuit;
import com.norrevex.mantouandroid.net.MTGetIsJoined;
import com.norrevex.mantouandroid.net.MTGetKindInfo;
import com.norrevex.mantouandroid.net.MTModifyKind;
import com.norrevex.mantouandroid.net.MTMsgUnitCountGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 社群设置页面
 * @desc Activity of community setting page
 *
 */
public class MTCommunitySettingActivity extends MTBaseActivity implements View.OnClickListener, MTTopBarView.OnTopBarClickListener {
	
	private final String TAG = MTCommunitySettingActivity.class.getSimpleName();
	
	private LinearLayout layoutInvideFriend;
	private LinearLayout layoutEditInfo;
	private LinearLayout layoutMembersAdmin;
	private LinearLayout layoutAuditMembers;
	private LinearLayout layoutQrcode;
	private LinearLayout layoutAuditForm;
	private View viewMemberAudit;
	private SwitchButton switchAudit;
	
	/** 退出小组按钮 */
	private View tvQuitUnit;
	
	public static final String CODE_ID_COMMUNITY = "CODE_ID_COMMUNITY";
	
	/**
	 * Community id from the intent, 0 when the extra is missing; it is sent with every request and
	 * put into the share and QR links.
	 */
	private int mCommunityId;
	// 管理员级别
	private int mMyAdminLevel;
	/**
	 * Last community record loaded by sendRequest; it is null until the first reply, and the share
	 * and QR rows do nothing while it is null.
	 */
	private MTKind mUnitInfo;
	private MTModifyKind mModifyKind;
	/** 当前加入状态 */
	private int mCurrJoinState;
	
	private BroadcastReceiver mLoginStateReceiver;
	
	// Lifecycle method and override methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_community_setting);
		
		initView();
		
		registerLoginState();
	}
	
	private void sendRequest() {
		MTGetKindInfo getKindInfo = new MTGetKindInfo();
		// The handler is created on the UI thread, so the reply is handled there and can change
		// views directly.
		getKindInfo.sendRequest(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					// Replaces the whole record, so any local autoAudit value is overwritten by
					// the server's.
					mUnitInfo = getKindInfo.mKindInfo.data;
					initNetData();
					break;
				case MTNetConst.MSG_NET_NO_OPEN:
					hintNetNoOpen();
					break;
				default:
					MTLog.error(TAG, "获取社群信息错误");
					break;
				}
			}
		}, mCommunityId);
	}

	private void initNetData() {
		// The listener is removed before setChecked so showing the server value does not count as
		// a user toggle and trigger an upload.
		switchAudit.setOnCheckedChangeListener(null);
		switchAudit.setVisibility(View.VISIBLE);
		// Any autoAudit other than 1 shows as off; setSwitchState then stores 2. For example, a
		// stored 0 becomes unchecked with autoAudit 2.
		switchAudit.setChecked(mUnitInfo.autoAudit == 1);
		setSwitchState(mUnitInfo.autoAudit == 1);
		switchAudit.setOnCheckedChangeListener(onCheckedChangeListener);
		// The switch is first made clickable here, after a record exists for it to change.
		switchAudit.setClickable(true);
		
	}

	// autoAudit: 1 开启自动审核, 2 关闭
	private void setSwitchState(boolean isChecked) {
		if (isChecked) {
			this.mUnitInfo.autoAudit = 1;
			switchAudit.setBackColor(getResources().getColorStateList(R.color.main_txt_color));
		} else {
			this.mUnitInfo.autoAudit = 2;
			switchAudit.setBackColor(getResources().getColorStateList(R.color.color_e));
		}
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setSwitchState(isChecked);
			showHintOpenAudit(isChecked);
			// Stays unclickable until the upload reply arrives, so only one modify request is in
			// flight at a time.
			switchAudit.setClickable(false);
			uploadUnitInfo();
		}
	};

	private void uploadUnitInfo() {
		showProgressDialog(0);
		// The full record is sent, not just the flag, stamped with the current user as the one
		// making the change.
		mUnitInfo.handleUserId = MTConfig.getUserId();
		mModifyKind = new MTModifyKind();
		mModifyKind.sendRequest(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switchAudit.setClickable(true);
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if (mModifyKind.mStatus == 1) {
						showToast(R.string.change_success);
						
					} else {
						showToast(mModifyKind.mMessage);
						// A reply with a status other than 1 is treated as a failure: the message
						// is shown and the switch goes back.
						resetAuditState();
					}
					break;
				case MTNetConst.MSG_NET_NO_OPEN:
					hintNetNoOpen();
					resetAuditState();
					break;
				default:
					hintNetConnError();
					resetAuditState();
					break;
				}
			}
		}, mUnitInfo, MTConfig.getUserId());
	}

	/**
	 * Runs after a failed upload, when the switch already shows the new value; inverting it
	 * restores the previous one. The listener is detached so the revert does not start another
	 * upload.
	 */
	private void resetAuditState() {
		switchAudit.setOnCheckedChangeListener(null);
		boolean isChecked = !switchAudit.isChecked();
		switchAudit.setChecked(isChecked);
		setSwitchState(isChecked);
		switchAudit.setOnCheckedChangeListener(onCheckedChangeListener);
		if (switchAudit.isChecked()) {
			mUnitInfo.autoAudit = 1;
		} else {
			mUnitInfo.autoAudit = 2;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		
		mTopBarView.setTitle(R.string.community_setting);
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);
		
		layoutInvideFriend = (LinearLayout) findViewById(R.id.layoutInvideFriend);
		layoutInvideFriend.setOnClickListener(this);
		
		layoutEditInfo = (LinearLayout) findViewById(R.id.layoutEditInfo);
		layoutEditInfo.setOnClickListener(this);
		
		layoutMembersAdmin = (LinearLayout) findViewById(R.id.layoutMembersAdmin);
		layoutMembersAdmin.setOnClickListener(this);
		
		layoutAuditMembers = (LinearLayout) findViewById(R.id.layoutAuditMembers);
		layoutAuditMembers.setOnClickListener(this);
		
		layoutQrcode = (LinearLayout) findViewById(R.id.layoutQrcode);
		layoutQrcode.setOnClickListener(this);
		
		layoutAuditForm = (LinearLayout) findViewById(R.id.layoutAuditForm);
		
		viewMemberAudit = findViewById(R.id.viewMemberAudit);
		
		switchAudit = (SwitchButton) findViewById(R.id.switchAudit);
		
		tvQuitUnit = findViewById(R.id.tvQuitUnit);
		tvQuitUnit.setOnClickListener(this);
		
		// Uses mMyAdminLevel and mCurrJoinState as they stand at this point, so the intent extras
		// must already be in them for the first layout to be right.
		setViewData();
	}

	private void setViewData() {
		switch (mMyAdminLevel) {
		// Low admins see every management row and can quit.
		case MTNetConst.LEVEL_ADMIN_LOW:
			tvQuitUnit.setVisibility(View.VISIBLE);
			layoutEditInfo.setVisibility(View.VISIBLE);
			layoutMembersAdmin.setVisibility(View.VISIBLE);
			layoutAuditMembers.setVisibility(View.VISIBLE);
			layoutAuditForm.setVisibility(View.VISIBLE);
			
			break;
		// High admins get the same rows but no quit button, matching quitUnit, which sends nothing
		// for them.
		case MTNetConst.LEVEL_ADMIN_HIGH:
			tvQuitUnit.setVisibility(View.GONE);
			layoutEditInfo.setVisibility(View.VISIBLE);
			layoutMembersAdmin.setVisibility(View.VISIBLE);
			layoutAuditMembers.setVisibility(View.VISIBLE);
			layoutAuditForm.setVisibility(View.VISIBLE);
			
			break;
		// Any other level, including the -1 default and 0, hides the management rows; quitting is
		// offered only if the user has joined.
		default:
			layoutEditInfo.setVisibility(View.GONE);
			layoutMembersAdmin.setVisibility(View.GONE);
			layoutAuditMembers.setVisibility(View.GONE);
			layoutAuditForm.setVisibility(View.GONE);
			
			switch (mCurrJoinState) {
			case MTCommunityDetailActivity.STATE_JOINED:
				tvQuitUnit.setVisibility(View.VISIBLE);
				break;

			default:
				tvQuitUnit.setVisibility(View.GONE);
				break;
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The community is read again on each return, so a toggle sends what an edit changed.
		sendRequest();
		// Only admins can see the audit row, so only they fetch the pending count for its marker.
		switch (mMyAdminLevel) {
		case MTNetConst.LEVEL_ADMIN_LOW:
			sendRequestMsgUnit();
			break;
		case MTNetConst.LEVEL_ADMIN_HIGH:
			sendRequestMsgUnit();
			break;
		default:
			break;
		}
	}

	private void sendRequestMsgUnit() {
		final MTMsgUnitCountGet msgUnitCountGet = new MTMsgUnitCountGet();
		// The arguments are the user id, 1 and the community id; the reply decides whether the
		// pending-audit marker shows.
		msgUnitCountGet.sendRequestByCommunityId(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if (msgUnitCountGet.mMsgUnitCount.status == 1) {
						boolean isShow = msgUnitCountGet.mMsgUnitCount.data.show;
						MTLog.trace(TAG, "msgUnitCountGet isShow : " + isShow);
						if (isShow) {
							// The marker shows only when the status is 1, show is true and total
							// is above zero; every other outcome, including a failed request,
							// hides it.
							if(msgUnitCountGet.mMsgUnitCount.data.total > 0) {
								viewMemberAudit.setVisibility(View.VISIBLE);
							} else {
								viewMemberAudit.setVisibility(View.GONE);
							}
						} else {
							viewMemberAudit.setVisibility(View.GONE);
						}
					} else {
						viewMemberAudit.setVisibility(View.GONE);
					}
					break;

				default:
					viewMemberAudit.setVisibility(View.GONE);
					break;
				}
			}
		}, MTConfig.getUserId(), 1, mCommunityId);
	}

	private void showHintOpenAudit(boolean isAdd) {
		// The key joins TAG with the direction, so turning on and turning off each have their own
		// flag. The flag is cleared before the dialog opens, so that direction's hint does not
		// show again while the stored flag stays false.
		if (MTConfig.getActivityFirst(TAG + isAdd)) {
			MTConfig.setActivityFirst(TAG + isAdd, false);
			if (isAdd) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.open_auto_audit)
				.setMessage(R.string.hint_open_auto_audit)
				.setPositiveButton(R.string.i_have_known, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				
				alertDialog.show();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.close_auto_audit)
				.setMessage(R.string.hint_close_auto_audit)
				.setPositiveButton(R.string.i_have_known, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				
				alertDialog.show();
			}
		}
	}

	@Override
	protected void getIntentData() {
		mCommunityId = getIntent().getIntExtra(CODE_ID_COMMUNITY, 0);
		mMyAdminLevel = getIntent().getIntExtra(MTNetConst.CODE_ADMIN_LEVEL, -1);
		mCurrJoinState = getIntent().getIntExtra(MTNetConst.CODE_JOIN_STATE, 0);
	}

	//OnClickListener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutInvideFriend:
			MobclickAgent.onEvent(this, MTConsts.EVENT_COMMDETAIL_SHARE);
			// Does nothing until the community record has loaded, because the share text needs its
			// name and introduction.
			if (mUnitInfo != null) {
				// A user id below 1 means no one is logged in, so the user is sent to log in
				// instead.
				if (MTConfig.getUserId() < 1) {
					MTActionUtils.goLogin(this);
				} else {
					String title = String.format(getString(R.string.recommend_the_community), MTConfig.getUserName(), mUnitInfo.name);
					String text = mUnitInfo.introduction;
					// An empty or null introduction falls back to the community name as the share
					// body.
					if (TextUtils.isEmpty(text)) {
						text = mUnitInfo.name;
					}
					// The link carries the community id and the sharer's user id.
					share(title, text, String.format("http://app.sample-school.example/community/%d?userId=%d", mCommunityId, MTConfig.getUserId()));
				}
			}
			break;
		case R.id.layoutQrcode:
			// The QR screen gets the same link as the share row plus the name, introduction and
			// logo for its display.
			if (mUnitInfo != null) {
				Intent intent = new Intent(this, MTQRCodeActivity.class);
				intent.putExtra(MTQRCodeActivity.CODE_URL, String.format("http://app.sample-school.example/community/%d?userId=%d", mCommunityId, MTConfig.getUserId()));
				intent.putExtra(MTConsts.CODE_UNIT_NAME, mUnitInfo.name);
				intent.putExtra(MTConsts.CODE_UNIT_SUMMARY, mUnitInfo.introduction);
				intent.putExtra(MTConsts.CODE_UNIT_LOGO_URL, mUnitInfo.logo);
				startActivity(intent);
			}
			break;
		case R.id.layoutEditInfo:
			Intent editIntent = new Intent(this, MTCommunityEditActivity.class);
			editIntent.putExtra(MTCommunityEditActivity.CODE_ID_COMMUNITY, this.mCommunityId);
			startActivity(editIntent);
			break;
		case R.id.layoutMembersAdmin:
			MobclickAgent.onEvent(this, MTConsts.EVENT_COMMDETAIL_MEMMANAGER);
			Intent membersIntent = new Intent(this, MTMemberAdminActivity.class);
			membersIntent.putExtra(CODE_ID_COMMUNITY, mCommunityId);
			membersIntent.putExtra(MTNetConst.CODE_ADMIN_LEVEL, mMyAdminLevel);
			startActivity(membersIntent);
			break;
		case R.id.layoutAuditMembers:
			MobclickAgent.onEvent(this, MTConsts.EVENT_COMMDETAIL_MEMCHECK);
			// Hidden on tap; the next onResume fetches the count again and shows the marker if
			// requests are still pending.
			viewMemberAudit.setVisibility(View.GONE);
			Intent auditIntent = new Intent(this, MTMemberAuditActivity.class);
			auditIntent.putExtra(CODE_ID_COMMUNITY, this.mCommunityId);
			startActivity(auditIntent);
			break;
		case R.id.tvQuitUnit:
			MTLog.trace(TAG, "点击了退群按钮");
			quitUnit();
			break;
		default:
			break;
		}
	}

	private void sendRequestGetAdmins() {
		MTAdminsGet adminsGet = new MTAdminsGet();
		adminsGet.sendRequest(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if (adminsGet.mResult.status == 1) {
						MTAdmin adminTemp;
						// An empty admin list returns before setViewData, so the rows stay as they
						// were.
						int adminsCount = adminsGet.mResult.data.content.size();
						if (adminsCount != 0) {
							// The loop does not stop at a match, so if the user appears more than
							// once, the last matching entry sets the level. Role 2 maps to the
							// high level and role 1 to the low level.
							for (int i = 0; i < adminsCount; i++) {
								adminTemp = adminsGet.mResult.data.content.get(i);
								if (adminTemp.role == 2) {
									if (adminTemp.userId == MTConfig.getUserId()) {
										mMyAdminLevel = MTNetConst.LEVEL_ADMIN_HIGH;
									}
								} else if (adminTemp.role == 1
									&& adminTemp.userId == MTConfig.getUserId()) {
									mMyAdminLevel = MTNetConst.LEVEL_ADMIN_LOW;
								}
							}
							// Changes only the -1 default. A level set before this reply and not
							// matched now stays as it was; a -1 with no match becomes 0.
							if (mMyAdminLevel == -1) {
								mMyAdminLevel = 0;
							}
							setViewData();
						}
					}
					break;
				case MTNetConst.MSG_NET_NO_OPEN:
					break;
				default:
					MTLog.error(TAG, "获取社群管理员信息 --- 数据请求错误!");
					break;
				}
			}
		}, mCommunityId);
	}
	private void sendRequestGetState() {
		// Skipped when no one is logged in, because the request needs a real user id.
		if (MTConfig.getUserId() > 0) {
			final MTGetIsJoined joinedStateGet = new MTGetIsJoined();
			joinedStateGet.sendRequest(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MTNetConst.MSG_RESP_OK:
						MTLog.trace(TAG, "mJoinedStateGet.mStatus:" + joinedStateGet.mStatus);
						if (joinedStateGet.mStatus == 1) {
							MTLog.trace(TAG, "mJoinedStateGet.mData:" + joinedStateGet.mData);
							// The endpoint answers 1 for joined and 2 for pending, as the detail
							// screen reads it; only joined shows the quit button.
							switch (joinedStateGet.mData) {
							case 1:
								mCurrJoinState = MTCommunityDetailActivity.STATE_JOINED;
								tvQuitUnit.setVisibility(View.VISIBLE);
								break;
							// Other values are ignored: the join state and the quit button stay as
							// they are, so this reply can show the button but never hides it.
							default:
								break;
							}
						}
						break;
					default:
						break;
					}
				}
			}, mCommunityId, MTConfig.getUserId());
		}
	}

	/** 退群 */
	private void quitUnit() {
		// High admins send nothing, so for them tapping quit does nothing at all.
		if (mMyAdminLevel != MTNetConst.LEVEL_ADMIN_HIGH) {
    		MTCommunityQuit communityQuit = new MTCommunityQuit();
    		communityQuit.sendRequest(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MTNetConst.MSG_RESP_OK:
						if (communityQuit.mStatus == 1) {
							showToast(getString(R.string.quit_unit_success));
							// The broadcast tells listeners the user quit (false), and only then
							// does the screen close.
							sendBroadcastUnitJoinQuit(false);
							finish();
						} else {
							// A status other than 1 counts as a server-side failure; the screen
							// stays open.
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
			}, mCommunityId, MTConfig.getUserId());
    	} 
	}

	private void sendBroadcastUnitJoinQuit(boolean isAdd) {
		MTLog.trace(TAG, "sendBroadcastUnitJoinQuit");
		Intent intent = new Intent(MTConsts.ACTION_COMMUNITY_JOIN_QUIT);
		// true means joined and false means quit; only quitUnit calls this, with false.
		intent.putExtra(MTConsts.CODE_RESULT, isAdd);
		this.sendBroadcast(intent);
	}
	
	private void registerLoginState() {
		MTLog.trace(TAG, "registerLoginState");
		IntentFilter filter = new IntentFilter();
		filter.addAction(MTConsts.ACTION_LOGIN_STATE);
		// The receiver is created once and reused, so onDestroy unregisters the same instance.
		if (mLoginStateReceiver == null) {
			mLoginStateReceiver = new MTLoginStateReceiver();
		}
		registerReceiver(mLoginStateReceiver, filter);
	}
	
	private class MTLoginStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MTLog.trace(TAG, "MTLoginStateReceiver onReceive");
			boolean isLogin = intent.getBooleanExtra(MTConsts.CODE_LOGIN_STATE, false);
			// A logout broadcast is ignored, and the rows stay as they were.
			if (isLogin) {
				sendRequestGetState();
				sendRequestGetAdmins();
			}
		}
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check matters only if registration never ran; onCreate always sets the receiver
		// before registering it.
		if (mLoginStateReceiver != null) {
			unregisterReceiver(mLoginStateReceiver);
		}
	}
}
