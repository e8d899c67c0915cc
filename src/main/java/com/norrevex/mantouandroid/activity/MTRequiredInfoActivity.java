/*
 * Lets the user fill in nickname, company and job title, change the avatar, and save these to the
 * server. The fields start from the MTUserInfo passed in the intent, and a watcher flags later
 * edits. Back either returns the current info to the caller or, when there are unsaved edits, asks
 * whether to save. A photo choice goes through the option menu to MTImageCropActivity, and the
 * returned path is uploaded at once. The upload handler stores the server's result as the avatar,
 * which the next save sends with the text fields, and both requests report back through Handler
 * subclasses that close the progress dialog.
 */
package com.norrevex.mantouandroid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
 * @ClassName: MTRequiredInfoActivity.java
 * @Description: 完善用户资料
 */
public class MTRequiredInfoActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener,
		View.OnClickListener {
	private final String							TAG				= MTRequiredInfoActivity.class.getSimpleName();

	public final static String				CODE_USER_INFO	= "USER_INFO";

	/**
	 * Set by the text watcher and cleared only after the server confirms a save; it decides
	 * whether back prompts or returns the result directly.
	 */
	private boolean							mIsHasChanged;

	private MTUserInfo						mUserInfo;										// 用户信息数据

	/**
	 * Kept in a field so the edit handler can read its mResult when the response arrives; a new
	 * instance is made for each save.
	 */
	private MTUserInfoEdit					mUserInfoEdit;									// 修改用户信息的网络请求

	private ImageView						ivHeadPhoto;

	private EditText						etPosition;										// 职位输入

	private EditText						etNickName;										// 用户昵称输入

	private EditText						etCompany;										// 公司名称输入

	/**
	 * 0x0011 (17) is both the option-menu request code and the startActivityForResult code for the
	 * crop screen, so one constant links the menu choice to the returned image. It must be a
	 * compile-time constant to serve as a switch label.
	 */
	private final int						mRequestPhoto	= 0x0011;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_required_info);
		// initView must run before initNetData, which writes into the views that initView looks
		// up.
		initView();
		initNetData();
		// Typing in a field after that is an unsaved change, so back asks whether to save first.
		TextWatcher changeWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mIsHasChanged = true;
			}
		};
		etNickName.addTextChangedListener(changeWatcher);
		etCompany.addTextChangedListener(changeWatcher);
		etPosition.addTextChangedListener(changeWatcher);
	}

	@Override
	protected void getIntentData() {
		// Leaves mUserInfo null when the extra is absent; initNetData, onActivityResult and
		// onSaveClicked all handle null.
		mUserInfo = (MTUserInfo) getIntent().getSerializableExtra(CODE_USER_INFO);
	}

	private void initNetData() {
		if (mUserInfo != null) {
			etCompany.setText(mUserInfo.company);
			etNickName.setText(mUserInfo.nickname);
			etPosition.setText(mUserInfo.getJobtitle());
			if (!TextUtils.isEmpty(mUserInfo.avatar)) {
				ivHeadPhoto.setTag(mUserInfo.avatar);
				MTNetImageLoader.getInstance().imageDownload(mUserInfo.avatar, ivHeadPhoto);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {// 只处理头像选择返回的结果
			// A photo may be picked when no user info was passed in, so an empty object is created
			// here to receive the avatar in the upload handler.
			if (null == mUserInfo) {
				mUserInfo = new MTUserInfo();
			}

			switch (requestCode) {
			case mRequestPhoto:
				MTLog.trace(TAG, "onActivityResult 更改用户头像");
				// Path of the cropped image returned by MTImageCropActivity; it is uploaded now
				// and shown locally once the upload succeeds.
				String resultPath = data.getStringExtra(MTConsts.CODE_RESULT);

				MTHeadImgUpload headImgUpload = new MTHeadImgUpload();
				showProgressDialog(0);
				// The handler keeps the upload object and the path so that, on reply, it can read
				// the status and result and display the local file.
				headImgUpload.sendRequest(new MTHeadImgUploadHandler(headImgUpload, resultPath), resultPath,
						MTConfig.getUserId());
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivHeadPhoto:
				// The request code comes back in onOptionMenuClick, where position 0 opens the
				// camera and position 1 opens the album.
				showOptionMenu(getString(R.string.select_ways), mRequestPhoto, new String[] { getString(R.string.take_photo), getString(R.string.pick_photo_from_album) });
				break;

			default:
				break;
		}
	}

	@Override
	protected void initView() {
		super.initView();

		mTopBarView.setTitle(R.string.required_info);
		mTopBarView.setTopBarClickListener(this);
		mTopBarView.showBackBtn();
		mTopBarView.showRightBtnText(R.string.save);

		ivHeadPhoto = (ImageView) findViewById(R.id.ivHeadPhoto);
		ivHeadPhoto.setOnClickListener(this);

		etNickName = (EditText) findViewById(R.id.etNickname);
		etPosition = (EditText) findViewById(R.id.etPosition);
		etCompany = (EditText) findViewById(R.id.etCompany);
	}

	@Override
	public void onBackPressed() {
		if (mIsHasChanged) {// 修改过资料
			// The dialog cannot be closed by touch or back, so the user must pick save or quit.
			// Save does not close the page; after a successful save the flag is cleared and the
			// next back returns the info.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.hint)
					.setMessage(R.string.hint_is_save)
					.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onSaveClicked();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();// 关闭页面
						}
					});
			android.app.AlertDialog alertDialog = alert.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.show();

		} else {//资料没有更改
			// Unchanged: hand mUserInfo back to the caller under CODE_USER_INFO. It may be null,
			// or it may hold a saved edit or an uploaded avatar.
			Intent intent = new Intent();
			intent.putExtra(CODE_USER_INFO, mUserInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
			case R.id.btn_topbar_back:
				// Sends the top-bar back button through the same save prompt as the hardware back
				// key.
				onBackPressed();
				break;

			case R.id.btn_topbar_btn1:
				onSaveClicked();
				break;
		}
	}

	private void onSaveClicked() {
		MTLog.trace(TAG, "点击了保存按钮");

		// The save button stays disabled while a request is pending, so it cannot be pressed
		// again. It is re-enabled here on validation failure, or by MTUserInfoEditHandler for any
		// response.
		mTopBarView.setBtnRight1Enable(false);

		String nickName = etNickName.getText().toString().trim();
		String company = etCompany.getText().toString().trim();
		String position = etPosition.getText().toString().trim();

		// All three fields are required after trimming; for example, a nickname of only spaces
		// trims to empty and blocks the save.
		if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(company) || TextUtils.isEmpty(position)) {
			mTopBarView.setBtnRight1Enable(true);
			showToast(R.string.hint_content_null);
			return;
		}

		// Without the extra (or with only an avatar uploaded) the info is the logged-in user's.
		if (null == mUserInfo) {
			mUserInfo = new MTUserInfo();
		}
		// The user id always comes from the stored login and overrides whatever the passed-in info
		// held.
		mUserInfo.userId = MTConfig.getUserId();
		mUserInfo.nickname = nickName;
		mUserInfo.company = company;
		mUserInfo.setJobtitle(position);
		mUserInfoEdit = new MTUserInfoEdit();
		mUserInfoEdit.sendRequest(new MTUserInfoEditHandler(), mUserInfo);
		showProgressDialog(0);
		MTCommonUtils.hideInputState(this);
	}

	// 弹出的菜单点击
	@Override
	protected void onOptionMenuClick(int position, int requestCode) {
		switch (requestCode) {
			case mRequestPhoto:
				switch (position) {
					case 0:
						MTLog.trace(TAG, "点击了菜单第一项：打开照相机");
						// Both choices open the crop screen with the same request code; only the
						// CODE_OPEN_WHICH extra tells it to start from the camera or the album.
						Intent intent = new Intent(this, MTImageCropActivity.class);
						intent.putExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_CAMERA);
						startActivityForResult(intent, mRequestPhoto);
						break;

					case 1:
						MTLog.trace(TAG, "点击了菜单第二项：打开相册");
						Intent albumIntent = new Intent(this, MTImageCropActivity.class);
						albumIntent.putExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_ALBUM);
						startActivityForResult(albumIntent, mRequestPhoto);
						break;

					default:
						break;
				}
				break;
		}
	}

	/**
	 * Created in onActivityResult on the main thread, so it handles messages on that thread's
	 * looper and may touch views.
	 */
	private class MTHeadImgUploadHandler extends Handler {
		private MTHeadImgUpload	mHeadImgUpload;

		private String			mImgPath;

		private MTHeadImgUploadHandler(MTHeadImgUpload headImgUpload, String imgPath) {
			mHeadImgUpload = headImgUpload;
			mImgPath = imgPath;
		}

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					// An mStatus of 1 means success; any other status shows the failure toast and
					// leaves the avatar as it was.
					if (mHeadImgUpload.mStatus == 1) {

						showToast(R.string.head_img_upload_success);
						ivHeadPhoto.setImageDrawable(Drawable.createFromPath(mImgPath));
						// The server's returned value replaces the avatar field, so the next save
						// sends it. The upload alone does not set the unsaved flag.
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

	private class MTUserInfoEditHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			// The save button is re-enabled for every response, including network errors.
			mTopBarView.setBtnRight1Enable(true);

			switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					// Code 1 clears the unsaved flag, -1 shows a longer failure toast, and any
					// other code reports a busy server. A null result shows nothing beyond closing
					// the dialog.
					if (null != mUserInfoEdit.mResult) {
						if (mUserInfoEdit.mResult.code == 1) {
							mIsHasChanged = false;
							showToast(R.string.change_success);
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

}
