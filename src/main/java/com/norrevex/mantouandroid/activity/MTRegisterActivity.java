/*
 * Runs one screen for both new-account registration and password reset, picked by a boolean intent
 * extra. Tapping send makes a 6-character code on the device, builds an SMS text around it, asks
 * the server to send it, and starts a countdown that keeps the send button disabled. Tapping
 * submit checks the typed code against the kept one, then the password and phone format, and sends
 * either a register or a reset request. Three Handler subclasses take the replies and read the
 * result stored on the request object that sent it.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTPhoneMessage;
import com.norrevex.mantouandroid.net.MTUserRegister;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.norrevex.mantouandroid.utils.MTValidator;

/**
 * <p>
 * 注册和重置密码 控制器
 * </p>
 */
public class MTRegisterActivity extends MTBaseLoginActivity implements
		View.OnClickListener, MTTopBarView.OnTopBarClickListener {
	private final String TAG = MTRegisterActivity.class.getSimpleName();

	public static final String CODE_RESET_PWD = "CODE_RESET_PWD";

	/** 手机号码框 */
	private EditText mEtPhotoNum;
	/** 验证码框 */
	private EditText mEtValiCode;
	/** 密码框 */
	private EditText mEtPassword;
	/** 发送验证码按钮 */
	private Button mBtnSendCode;
	/** 注册或确定按钮 */
	private Button mBtnVailRegister;
	/** 用户注册处理类 */
	private MTUserRegister mUserRegister;
	/** 接受短信验证码接口 */
	private MTPhoneMessage mPhoneMessage;
	/** 短信计时器 */
	private CountDownTimer mDownTimer;
	/** 短信服务处理类 */
	private MTPhoneMsgHandler mPhoneMsgHandler;
	/** 发送短信的验证码 */
	private String mTempPhoneCode;
	/** 验证码发往的手机号码 */
	private String mCodePhoneNum;
	private MTRegisterHandler mRegisterHandler;
	/** 密码重设处理类 */
	private MTResetPwdHandler mResetPwdHandler;
	/** 是否是重设密码 */
	private boolean mIsResetPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected void getIntentData() {
		// initView picks the title and button text from mIsResetPwd, so this flag must already be
		// set when initView runs.
		mIsResetPwd = getIntent().getBooleanExtra(CODE_RESET_PWD, false);
	}

	@Override
	protected void initView() {
		super.initView();
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);
		mEtPhotoNum = (EditText) findViewById(R.id.etPhotoNum);
		mEtValiCode = (EditText) findViewById(R.id.etValiCode);
		mEtPassword = (EditText) findViewById(R.id.etPassword);
		mBtnSendCode = (Button) findViewById(R.id.btnSendCode);
		mBtnSendCode.setOnClickListener(this);
		mBtnVailRegister = (Button) findViewById(R.id.btnVailRegister);
		mBtnVailRegister.setOnClickListener(this);
		if (!mIsResetPwd) {
			mTopBarView.setTitle(R.string.register);
			mTopBarView.showRightBtnText(R.string.login);
		} else {
			mBtnVailRegister.setText(R.string.reset_pwd);
			mTopBarView.setTitle(R.string.reset_pwd);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSendCode:
			// Only this click reads the phone field; submit reuses this value, so a number typed
			// after the last send is never submitted.
			mPhoneNum = mEtPhotoNum.getText().toString().trim();
			// Only the length is checked here; the full mobile-number rule is applied at submit.
			if (mPhoneNum.length() == 11) {
				MTLog.trace(TAG, "注册的手机号码为：" + mPhoneNum);
				// 同一号码重发时沿用验证码，换了号码则重新生成
				if (TextUtils.isEmpty(mTempPhoneCode) || !mPhoneNum.equals(mCodePhoneNum)) {
					mTempPhoneCode = MTCommonUtils.getRandomString(6, true);
					mCodePhoneNum = mPhoneNum;
				}
				MTCommonUtils.hideInputState(this);
				mPhoneMessage = new MTPhoneMessage();
				mPhoneMsgHandler = new MTPhoneMsgHandler();
				String message;
				if (mIsResetPwd) {
					message = String.format(MTApplication.getMtResources()
							.getString(R.string.phone_message_repwd_format),
							MTApplication.sAppName, mTempPhoneCode);
				} else {
					message = String.format(MTApplication.getMtResources()
							.getString(R.string.phone_message_format),
							MTApplication.sAppName, mTempPhoneCode);
				}
				// No progress dialog is shown for the SMS request, so MTPhoneMsgHandler has
				// nothing to dismiss.
				mPhoneMessage.sendRequest(mPhoneMsgHandler, mPhoneNum,
						"register", message);
				// The button stays disabled until the timer's onFinish re-enables it.
				mBtnSendCode.setEnabled(false);
				mBtnSendCode.setText(String.format(
						getString(R.string.resend_phone_code_format), 60));
				// 短信验证码等待60秒
				mDownTimer = new CountDownTimer(MTConsts.TIME_RESEND_PHONE_CODE, MTConsts.TIME_INTERVAL_PHONE_CODE) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Integer division truncates, so 59500 ms remaining shows as 59.
						mBtnSendCode
								.setText(String.format(
										getString(R.string.resend_phone_code_format),
										millisUntilFinished / 1000));
					}

					@Override
					public void onFinish() {
						mBtnSendCode.setText(R.string.send_vali_code);
						mBtnSendCode.setEnabled(true);
					}
				};
				mDownTimer.start();
			} else {
				// 手机号码不是11位
				Toast.makeText(this, R.string.hint_phone_not_eleven,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnVailRegister:
			// 验证填写信息，如果信息正确，提交数据到服务器
			MTCommonUtils.hideInputState(this);
			// 判断是否已经发送验证码
			if (TextUtils.isEmpty(mTempPhoneCode)) {
				showToast(R.string.not_send_vali_code);
				return;
			}
			// 判断验证码是否正确
			if (!mTempPhoneCode.equals(mEtValiCode.getText().toString().trim())) {
				showToast(R.string.msg_code_error);
				return;
			}

			mPassword = mEtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(mPassword)) {
				showToastLong(R.string.please_set_pwd);
				return;
			}

			if (!MTValidator.isMobile(mPhoneNum)) {
				showToast(R.string.hint_phone_not_regex);
				return;
			}

			// Each reply handler calls dismissProgressDialog before looking at the result, on both
			// the success and failure paths.
			showProgressDialog(0);
			if (!mIsResetPwd) {
				mUserRegister = new MTUserRegister();
				mRegisterHandler = new MTRegisterHandler();
				mUserRegister.sendRequest(mRegisterHandler,
						new MTUserRegister.UserRegisterInfo(mPhoneNum, mPassword, false));
			} else {
				// Passing true puts the request object in reset mode; both branches keep it in
				// mUserRegister because the handlers read mUserRegister.mResult when the reply
				// arrives.
				mUserRegister = new MTUserRegister(true);
				mResetPwdHandler = new MTResetPwdHandler();
				mUserRegister.sendRequest(mResetPwdHandler, new MTUserRegister.UserResetPwd(
						mPhoneNum, mPassword, "app"));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 点击用户协议事件
	 */
	public void clickRegisterProtocol(View view) {
		MTCommonUtils.openInnerWeb(this,
				"http://203.0.113.10/licence.html",
				getString(R.string.user_protocol));
	}

	@Override
	protected void loginSuccess() {

	}

	@Override
	protected void onDestroy() {
		// 页面关闭时停止短信计时器
		if (mDownTimer != null) {
			// Cancelling stops later onTick/onFinish calls from updating the button of a destroyed
			// screen.
			mDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			finish();
			break;
		// The right-hand top-bar button is only shown in register mode; it opens the login screen
		// and closes this one.
		case R.id.btn_topbar_btn1:
			Intent intent = new Intent(this, MTWXLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 用户注册消息处理类
	 * </p>
	 */
	private class MTRegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first, whatever the message, so a failed request
			// does not leave it on screen.
			dismissProgressDialog();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {
				// 注册成功
				if (mUserRegister.mResult.code == 1) {
					showToast(R.string.register_success);
					// After a successful registration, login runs through the base class's
					// sendRequestLogin using the inherited phone and password fields.
					sendRequestLogin();
				} else {
					showToastLong(mUserRegister.mResult.error);
				}
				break;
			}
			default:
				showToastLong(R.string.network_conn_fail);
				break;
			}
		}

	}

	/**
	 * <p>
	 * 发送短信验证码消息处理类
	 * </p>
	 */
	private class MTPhoneMsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {
				// A status of 1 means the SMS was accepted and nothing is shown; any other status
				// shows a generic failure message, and the countdown keeps running either way.
				if (mPhoneMessage.mResult.status != 1) {
					// 服务器返回错误信息
					Toast.makeText(MTRegisterActivity.this,
							R.string.server_error_code_fail, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			default:
				// Any message other than MSG_RESP_OK is treated as a network failure.
				showToastLong(R.string.network_conn_fail);
				break;
			}
		}
	}

	/**
	 * <p>
	 * 重置密码返回处理类
	 * </p>
	 */
	private class MTResetPwdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK: {
				// 重置密码成功
				if (mUserRegister.mResult.code == 1) {
					showToast(R.string.reset_pwd_success);
					Intent intent = new Intent(MTRegisterActivity.this,
							MTWXLoginActivity.class);
					// The reset number goes to the login screen under CODE_USER_NAME, and this
					// screen finishes so back does not return to it.
					intent.putExtra(MTWXLoginActivity.CODE_USER_NAME, mPhoneNum);
					startActivity(intent);
					finish();
				} else {
					showToastLong(mUserRegister.mResult.error);
				}
				break;
			}
			default:
				showToastLong(R.string.network_conn_fail);
				break;
			}
		}

	}
}
