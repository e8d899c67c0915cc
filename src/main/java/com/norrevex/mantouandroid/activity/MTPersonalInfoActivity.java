/*
 * Shows the signed-in user's profile and lets it be edited field by field, then saved to the
 * server. Taps open an edit screen, a city picker or an option menu, and their results come back
 * through onActivityResult or onOptionMenuClick, which write into the shared mUserInfo and its
 * TextView and set mIsHasChanged. A head photo is uploaded as soon as it is picked. A profile save
 * goes through MTUserInfoEdit, and its handler finishes the screen with the saved info on success.
 * Leaving with mIsHasChanged set asks whether to save first.
 */
package com.norrevex.mantouandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTUserInfo;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTHeadImgUpload;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.net.MTUserInfoEdit;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * 个人资料页
 */
public class MTPersonalInfoActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener {

	private final String TAG = MTPersonalInfoActivity.class.getSimpleName();
	
	public static final String CODE_USER_INFO = "USER_INFO";
	/**
	 * Arrives as a serializable extra and may be null, so the click and result paths create an
	 * empty one before writing to it.
	 */
	private MTUserInfo mUserInfo;
	/**
	 * Set by each text, city and work-years edit and cleared only by a successful save;
	 * onBackPressed reads it to decide whether to prompt.
	 */
	private boolean mIsHasChanged;
	
	/**
	 * Request codes shared by startActivityForResult and showOptionMenu, so one switch can route
	 * each result; mRequestPhoto is used for both the photo menu and the crop screen result.
	 */
	private final int mRequestNick = 12;
	private final int mRequestCompany = 13;
	private final int mRequestPosition = 14;
	private final int mRequestWorkYears = 15;
	private final int mRequestCity = 16;
	private final int mRequestIntroduction = 18;
	private final int mRequestPhoto = 17;
	
	/**
	 * The work-years menu shows these in this order, and onOptionMenuClick stores the entry at the
	 * tapped position.
	 */
	private final String[] mWorkYears = {"1年以下", "1-3年", "3-5年", "5-10年", "10年以上"};
	
	private LinearLayout mLayoutAll;
	private TextView tvCity;
	private TextView tvWorkYears;
	private TextView tvCompany;
	private TextView tvPosition;
	private TextView tvNickName;
	private ImageView ivHeadPhoto;
	
	/**
	 * Kept in a field so MTUserInfoEditHandler can read mResult from the same request object after
	 * the response arrives.
	 */
	private MTUserInfoEdit mUserInfoEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initView();
		initNetData();
	}
	
	@Override
	protected void getIntentData() {
		// Left null if the caller passed no CODE_USER_INFO extra.
		mUserInfo = (MTUserInfo) getIntent().getSerializableExtra(CODE_USER_INFO);
	}
	
	/**
	 * Fills the views from the passed-in info; with no info they keep their layout defaults.
	 */
	private void initNetData() {
		if (mUserInfo != null) {
			tvCity.setText(mUserInfo.city);
			tvCompany.setText(mUserInfo.company);
			tvNickName.setText(mUserInfo.nickname);
			tvPosition.setText(mUserInfo.getJobtitle());
			tvWorkYears.setText(mUserInfo.workYears);
			if (!TextUtils.isEmpty(mUserInfo.avatar)) {
				// The view is tagged with the avatar URL before the download is started into it.
				ivHeadPhoto.setTag(mUserInfo.avatar);
				MTNetImageLoader.getInstance().imageDownload(mUserInfo.avatar, ivHeadPhoto, MTConsts.DIR_CACHE_IMAGE);
			}
		}
	}
	
	public void onClickView(View v) {
		// Created here so the edit calls below can read fields without a null check, and so
		// onOptionMenuClick can write workYears later.
		if (mUserInfo == null) {
			mUserInfo = new MTUserInfo();
		}
		Intent intent;
		switch (v.getId()) {
		
		case R.id.layoutHeadPhoto:
			showOptionMenu(getString(R.string.select_ways), mRequestPhoto, new String[] {
				getString(R.string.take_photo),getString(R.string.pick_photo_from_album)});
			break;
			
		case R.id.layoutNickName:
			// The numbers are the character limits sent to the edit screen: 18 for nickname, 15
			// for company and 10 for position, with empty input not allowed.
			goEditActivity(null, mUserInfo.nickname, mRequestNick, 18, false, getString(R.string.edit_nickname));
			break;
			
		case R.id.layoutCompany:
			goEditActivity(null, mUserInfo.company, mRequestCompany, 15, false, getString(R.string.edit_commpany_name));
			break;
			
		case R.id.layoutPosition:
			goEditActivity(null, mUserInfo.getJobtitle(), mRequestPosition, 10, false, getString(R.string.edit_position));
			break;

		case R.id.layoutWorkYears:
			showOptionMenu(getString(R.string.word_years), mRequestWorkYears, mWorkYears);
			break;
			
		case R.id.layoutCity:
			intent = new Intent(this, MTSelectCityActivity.class);
			startActivityForResult(intent, mRequestCity);
			break;
		}
		
	}

	private void goEditActivity(String hint, String text, int requestCode, int limitCount, boolean isAllowNull, String title) {
		Intent intent = new Intent(this, MTEditActivity.class);
		intent.putExtra(MTEditActivity.CODE_HINT_TEXT, hint);
		intent.putExtra(MTEditActivity.CODE_ORIGIN_TEXT, text);
		intent.putExtra(MTEditActivity.CODE_LIMIT_COUNT, limitCount);
		intent.putExtra(MTEditActivity.CODE_ALLOW_NULL, isAllowNull);
		intent.putExtra(MTEditActivity.CODE_TITLE, title);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored, so the profile and the changed flag stay as they
		// were.
		if (RESULT_OK == resultCode) {
			if (mUserInfo == null) {
				mUserInfo = new MTUserInfo();
			}
			
			switch (requestCode) {
			case mRequestNick:
				mIsHasChanged = true;
				mUserInfo.nickname = data.getStringExtra(MTEditActivity.CODE_RESULT);
				tvNickName.setText(mUserInfo.nickname);
				break;

			case mRequestCompany:
				mIsHasChanged = true;
				mUserInfo.company = data.getStringExtra(MTEditActivity.CODE_RESULT);
				tvCompany.setText(mUserInfo.company);
				break;
				
			case mRequestPosition:
				mIsHasChanged = true;
				mUserInfo.jobtitle = data.getStringExtra(MTEditActivity.CODE_RESULT);
				tvPosition.setText(mUserInfo.getJobtitle());
				break;
				
			case mRequestCity:
				mIsHasChanged = true;
				// The city picker returns its value under MTConsts.CODE_RESULT, not the edit
				// screen's key.
				mUserInfo.city = data.getStringExtra(MTConsts.CODE_RESULT);
				tvCity.setText(mUserInfo.city);
				break;
			
			case mRequestPhoto:
				MTLog.trace(TAG, "onActivityResult 更改用户头像");
				String resultPath = data.getStringExtra(MTConsts.CODE_RESULT);
				MTHeadImgUpload headImgUpload = new MTHeadImgUpload();
				// The upload starts at once with the cropped file path and this user's id, and it
				// does not set mIsHasChanged; the avatar field is updated only when
				// MTHeadImgUploadHandler gets status 1.
				showProgressDialog(0);
				headImgUpload.sendRequest(new MTHeadImgUploadHandler(headImgUpload, resultPath), resultPath, MTConfig.getUserId());
				break;
				
			case mRequestIntroduction:
				mIsHasChanged = true;
				
				break;
			}
		}
		
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTopBarView.setTitle(R.string.personal_info);
		mTopBarView.setTopBarClickListener(this);
		mTopBarView.showBackBtn();
		mTopBarView.showRightBtnText(R.string.save);
		
		ivHeadPhoto = (ImageView) findViewById(R.id.ivHeadPhoto);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvWorkYears = (TextView) findViewById(R.id.tvWorkYears);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		mLayoutAll = (LinearLayout) findViewById(R.id.layoutAll);
	}
	
	@Override
	public void onBackPressed() {
		// With unsaved edits, the user must pick save or quit: the dialog cannot be dismissed by
		// touching outside or pressing back.
		if (mIsHasChanged) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.hint).setMessage(R.string.hint_is_save).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saving does not finish here; the save handler finishes the screen once the
					// server reports success.
					onSaveClicked();
					dialog.dismiss();
				}
			}).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Quitting finishes without setting a result, so the caller keeps its own copy
					// of the profile.
					finish();
				}
			});
			AlertDialog alertDialog = alert.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.show();
		} else {
			Intent intent = new Intent();
			// With no pending edits the current info is returned, including an avatar updated by
			// an upload; it may be null if none was passed in and no field was tapped.
			intent.putExtra(CODE_USER_INFO, mUserInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norrevex.mantouandroid.View.MTTopBarView.OnTopBarClickListener#onTopBarClick(int)
	 */
	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			// The top-bar back button goes through onBackPressed so it gets the same unsaved-edit
			// prompt.
			onBackPressed();
			break;
			
		case R.id.btn_topbar_btn1:
			onSaveClicked();
			break;
		}
	}

	private void onSaveClicked() {
		MTLog.trace(TAG, "点击了保存按钮");
		// The save button stays disabled until the handler gets a response, which blocks a second
		// save request while one is in flight.
		mTopBarView.setBtnRight1Enable(false);
		mUserInfoEdit = new MTUserInfoEdit();
		mUserInfoEdit.sendRequest(new MTUserInfoEditHandler(), mUserInfo);
		showProgressDialog(0);
		MTCommonUtils.hideInputState(this);
	}
	
	@Override
	protected void onOptionMenuClick(int position, int requestCode) {
		Intent intent;
		switch (requestCode) {
		case mRequestWorkYears:
			// position indexes mWorkYears directly; for example, tapping the third entry (position
			// 2) stores "3-5年".
			mUserInfo.workYears = mWorkYears[position];
			tvWorkYears.setText(mUserInfo.workYears);
			mIsHasChanged = true;
			break;
			
		case mRequestPhoto:
			switch (position) {
			case 0:
				MTLog.trace(TAG, "点击了菜单第一项：打开照相机");
				// Both photo options open the crop screen and differ only in the CODE_OPEN_WHICH
				// value; its result comes back as mRequestPhoto.
				intent = new Intent(this, MTImageCropActivity.class);
				intent.putExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_CAMERA);
				startActivityForResult(intent, mRequestPhoto);
				break;
				
			case 1:
				MTLog.trace(TAG, "点击了菜单第二项：打开相册");
				intent = new Intent(this, MTImageCropActivity.class);
				intent.putExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_ALBUM);
				startActivityForResult(intent, mRequestPhoto);
				break;
				
			default:
				break;
			}
			break;
		}
	}

	//----------private inner class----------
	/**保存个人资料请求的结果处理*/
	private class MTUserInfoEditHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, so the progress dialog is always closed and the save button
			// re-enabled, even on network errors.
			dismissProgressDialog();
			mTopBarView.setBtnRight1Enable(true);
			switch(msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (mUserInfoEdit.mResult != null) {
					// Result code 1 is success: clearing mIsHasChanged comes before the saved info
					// goes back to the caller. -1 is a rejected change, and other codes are shown
					// as server busy. A null mResult shows nothing.
					if (mUserInfoEdit.mResult.code == 1) {
						mIsHasChanged = false;
						showToast(R.string.change_success);
						setResult(RESULT_OK, new Intent().putExtra(CODE_USER_INFO, mUserInfo));
						finish();
					} else if (mUserInfoEdit.mResult.code == -1) {
						showToastLong(R.string.change_fail);
					} else {
						showToast(R.string.server_busy);
					}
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
	
	private class MTHeadImgUploadHandler extends Handler {
		
		/**
		 * Holds the request object so its mStatus and mResult can be read once the response
		 * arrives, along with the local file path of the picked image.
		 */
		private MTHeadImgUpload mHeadImgUpload;
		private String mImgPath;
		
		private MTHeadImgUploadHandler(MTHeadImgUpload headImgUpload, String imgPath) {
			mHeadImgUpload = headImgUpload;
			mImgPath = imgPath;
		}
		
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				if (mHeadImgUpload.mStatus == 1) {
					showToast(R.string.head_img_upload_success);
					// The view shows the local cropped file, while the avatar field takes the
					// server's returned value, so the view does not have to download the image
					// again.
					ivHeadPhoto.setImageDrawable(Drawable.createFromPath(mImgPath));
					mUserInfo.avatar = mHeadImgUpload.mResult;
					MTLog.trace(TAG, "mHeadImgUpload.mResult : " + mHeadImgUpload.mResult);
				} else {
					showToast(getString(R.string.head_img_upload_fail));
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
	
}
