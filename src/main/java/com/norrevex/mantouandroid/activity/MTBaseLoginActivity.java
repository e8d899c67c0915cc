/*
 * Base for login-type screens. sendRequestLogin sends mPhoneNum and mPassword through MTUserLogin,
 * with a handler created once and reused. MTLoginHandler checks the reply. When the code is 1 and
 * the data is an Integer, it records phone login and calls loginSuccess(int) and then the empty
 * loginSuccess() hook. loginSuccess(int) stores the user id, sets the flag that
 * MTBaseActivity.onResume reads, updates the push alias and Bugtags data, finishes with RESULT_OK,
 * broadcasts the new state and asks the server whether this is a first login.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.bugtags.library.Bugtags;
import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.bean.MTUserInfo;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTLoginFirstGet;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTUserLogin;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * 注册、登录、找回密码、第三方登录的基类，用于代码复用
 */
public class MTBaseLoginActivity extends MTBaseActivity
{
	private final String TAG = MTBaseLoginActivity.class.getSimpleName();

	//手机号
	protected String mPhoneNum;

	//登录密码
	protected String mPassword;

	// 点击登录的按钮
	protected Button mBtnLogin;


	//请求用户登录
	protected MTUserLogin mUserLogin;
	//登录请求处理器
	protected MTLoginHandler mLoginHandler;

	protected void sendRequestLogin() {
		if(mUserLogin == null)
		{
			// The handler reads mUserLogin.mResult, so the same instance must be the one that sent
			// the request.
			mUserLogin = new MTUserLogin();
		}
		if(mLoginHandler == null)
		{
			mLoginHandler = new MTLoginHandler();
		}

		// Subclasses must set mPhoneNum and mPassword before calling this.
		mUserLogin.sendRequest(mLoginHandler, new MTUserLogin.UserLoginInfo(mPhoneNum, mPassword, null));
	}

	protected void loginSuccess()
	{

	}

	//登录成功后返回到其他界面
	protected void loginSuccess(int id) {
		MTLog.trace(TAG, "返回的userid:" + id);
		MTConfig.setUserId(id);
		MTConfig.setQuitLoginState(true);
		// 重新设置Jpush别名
		MTApplication.initJpushUserTag(id);
		// 设置用于在Bugtags后台上搜索的用户手机号
		Bugtags.setUserData("phoneNum:", mPhoneNum);

		// setLoginResult calls finish(), yet the broadcast and first-login request below still
		// run, because finish only schedules the teardown.
		setLoginResult();
		sendBroadcastLoginState(true);
		sendRequestCheckFirst();
	}


	/**
	 * 登录成功，获取是否为第一次登录
	 */
	private void sendRequestCheckFirst()
	{
		final MTLoginFirstGet loginFirstGet = new MTLoginFirstGet();
		// On a first login (status 1) the required profile is asked for.
		loginFirstGet.sendRequest(new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// The required-info screen opens only when the reply is OK and mStatus equals 1;
				// any other status or a failed request does nothing.
				if (msg.what == MTNetConst.MSG_RESP_OK && loginFirstGet.mStatus == 1) {
					MTUserInfo userInfo = new MTUserInfo();
					userInfo.userId = MTConfig.getUserId();
					Intent intent = new Intent(MTBaseLoginActivity.this, MTRequiredInfoActivity.class);
					intent.putExtra(MTRequiredInfoActivity.CODE_USER_INFO, userInfo);
					startActivity(intent);
				}
			}
		},MTConfig.getUserId());
	}

	/**
	 * 广播登录状态的变化，以便进行相关的刷新操作
	 * @param logined true代表登录成功，false代表退出登录
     */
	protected void sendBroadcastLoginState(boolean logined) {
		MTLog.trace(TAG, "sendBroadcastLoginState isLogined:" + logined);
		// Receivers registered for ACTION_LOGIN_STATE read the boolean under CODE_LOGIN_STATE.
		Intent intent = new Intent(MTConsts.ACTION_LOGIN_STATE);
		intent.putExtra(MTConsts.CODE_LOGIN_STATE, logined);
		sendBroadcast(intent);
	}

	protected void setLoginResult(){
		setResult(RESULT_OK, new Intent());
		finish();
	}


	//用户登录处理器
	private class MTLoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed and the button re-enabled for every outcome, before the
			// reply is examined.
			dismissProgressDialog();
			if (mBtnLogin != null) {
				mBtnLogin.setEnabled(true);
			}

			switch (msg.what) {
				case MTNetConst.MSG_RESP_OK:
					if (mUserLogin.mResult.code == 1) {
						showToast(R.string.login_sucess);
						// Only an Integer user id counts as success; any other type is shown as
						// server busy and logged.
						if(mUserLogin.mResult.data instanceof Integer)
						{
							MTConfig.setLoginWay(MTConfig.TYPE_PHONE_LOGIN);
							loginSuccess((Integer) mUserLogin.mResult.data);
							// The id-storing overload runs first, so by the time the subclass hook
							// runs the id is saved and finish() has been requested.
							loginSuccess();
						}
						else
						{
							hintServerBusy();
							MTLog.error(TAG, "返回的userid不是int类型!");
						}
					} else {
						showToastLong(mUserLogin.mResult.error.toString());
					}
					break;
				case MTNetConst.MSG_NET_NO_OPEN:
					hintNetNoOpen();
					break;
				// Any message code other than OK or no-network is reported as a connection
				// failure.
				default:
					hintNetConnError();
			}
		}
	};
}
