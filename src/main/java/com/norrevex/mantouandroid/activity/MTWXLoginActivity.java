/*
 * Runs the login screen, where a user signs in either with an 11-digit phone number or an email
 * plus a password, or through WeChat via the Umeng social SDK. The WeChat path is a chain of
 * callbacks. loginByWeixin starts OAuth, umAuthListener then asks for the profile, umInfoListener
 * sends it through MTWeixinUserCreate, and MTWeixinUserHandler reads that request's mResult.
 * mPhoneNum is shared state: it is filled from the launch intent, onNewIntent or the typed text,
 * and onResume copies it into the account field. A registration screen opened from the top bar
 * returns through onActivityResult, which counts that return as a completed login.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTWeixinUser;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTWeixinUserCreate;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.norrevex.mantouandroid.utils.MTValidator;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class MTWXLoginActivity extends MTBaseLoginActivity implements View.OnClickListener, MTTopBarView.OnTopBarClickListener {

    private EditText mEtPhotoNum;
    private EditText mEtPassword;
    private TextView mTvForgetPwd;
    private View mIvWeixinLogin, mTvWeixinLogin;//微信登录,右侧的登录
    /**
     * Intent extra key for an account to prefill; both getIntentData and onNewIntent read it into
     * mPhoneNum.
     */
    public static final String CODE_USER_NAME = "CODE_USER_NAME";
    /**
     * Stays null until onCreate obtains it after initView; loginByWeixin and onActivityResult
     * dereference it.
     */
    private UMShareAPI mShareAPI = null;
    /**
     * Replaced on every profile callback; MTWeixinUserHandler reads mResult from whichever
     * instance is current when the reply arrives.
     */
    private MTWeixinUserCreate mWeixinUserCreate;
    private final String TAG = MTWXLoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxlogin);
        initView();
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void getIntentData() {
        mPhoneNum = getIntent().getStringExtra(CODE_USER_NAME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent runs before the following onResume, so a new account passed to an already
        // running instance reaches the field there.
        mPhoneNum = intent.getStringExtra(CODE_USER_NAME);
        MTLog.trace(TAG, "onNewIntent mPhoneNum : " + mPhoneNum);
    }

    @Override
    protected void initView() {
        super.initView();
        mTopBarView.setTitle(R.string.login);
        mTopBarView.setTopBarClickListener(this);
        mTopBarView.showBackBtn();
        mTopBarView.showRightBtnText(R.string.register);
        mEtPhotoNum = (EditText) findViewById(R.id.etPhotoNum);
        mEtPassword = (EditText) findViewById(R.id.etPassword);
        mEtPassword.setHint(R.string.input_pwd);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mBtnLogin.setOnClickListener(this);
        mTvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
        mTvForgetPwd.setOnClickListener(this);
        mIvWeixinLogin = findViewById(R.id.ivWeixinLogin);
        mIvWeixinLogin.setOnClickListener(this);
        mTvWeixinLogin = findViewById(R.id.tvWeixinLogin);
        mTvWeixinLogin.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An absent or empty extra leaves whatever the user already typed in place.
        if (!TextUtils.isEmpty(mPhoneNum)) {
            mEtPhotoNum.setText(mPhoneNum);
            // Puts the cursor after the last character, so an 11-digit number leaves the selection
            // at 11.
            mEtPhotoNum.setSelection(mPhoneNum.length());
        }

    }

    /**
     * 调用微信授权登录
     */
    public void loginByWeixin() {
        // WeChat OAuth only starts when the WeChat app is installed; otherwise the user just sees
        // a toast and nothing else happens.
        if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            MTLog.trace(TAG, "isInstall:TRUE");
            SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
            mShareAPI.doOauthVerify(this, platform, umAuthListener);
        } else {
            MTLog.trace(TAG, "isInstall:FALSE");
            showToast(R.string.please_install_newest_weixin);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the registration screen started in onTopBarClick is handled here and not
        // passed to the Umeng SDK; resultCode and data are not consulted.
        if (requestCode == MTNetConst.CODE_REQUEST_LOGIN_INIT) {
            sendBroadcastLoginState(true);
            setLoginResult();
        } else {
            // Every other request code goes to the Umeng SDK so that its OAuth flow can deliver
            // results to umAuthListener and umInfoListener.
            mShareAPI.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * First stage of the WeChat login: once authorization completes, it asks for the user's
     * profile, which arrives in umInfoListener.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            MTLog.trace(TAG, "授权获取成功之后去拿用户信息");
            mShareAPI.getPlatformInfo(MTWXLoginActivity.this, platform, umInfoListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), R.string.authorize_fail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), R.string.cancel_action, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Second stage: turns the WeChat profile map into an MTWeixinUser and registers or logs in
     * that user on the server.
     */
    private UMAuthListener umInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null profile map ends the flow silently, with no toast and no request.
            if (data != null) {
                MTLog.trace(TAG, "得到用户微信信息：" + data.toString());
                // The login way is recorded before the server request is sent, so it stays set
                // even if that request later fails.
                MTConfig.setLoginWay(1);

                mWeixinUserCreate = new MTWeixinUserCreate();
                MTWeixinUser weixinUser = new MTWeixinUser();
                weixinUser.unionid = data.get("unionid");
                weixinUser.openid = data.get("openid");
                weixinUser.nickname = data.get("nickname");
                weixinUser.headimgurl = data.get("headimgurl");
                weixinUser.sex = data.get("sex");
                weixinUser.country = data.get("country");
                weixinUser.province = data.get("province");
                weixinUser.city = data.get("city");
                weixinUser.source = "3";
                // Each request gets its own handler, but all of them read the shared
                // mWeixinUserCreate field.
                mWeixinUserCreate.sendRequest(new MTWeixinUserHandler(), weixinUser);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), R.string.you_cancel_action, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                mPhoneNum = mEtPhotoNum.getText().toString().trim();
                // The account is accepted if it is exactly 11 digits or if it passes the email
                // check. For example, "13800000000" passes at once, and a 10-digit "1380000000"
                // falls through to the email test and fails.
                if (!MTValidator.isNumeric(mPhoneNum) || mPhoneNum.length() != 11) {
                    if (!MTValidator.isEmail(mPhoneNum)) {//输入的邮箱也可以直接登录
                        showToast(R.string.hint_not_regex);
                        return;
                    }
                }
                MTLog.trace(TAG, "登录的用户ID为：" + mPhoneNum);
                // The keyboard is hidden only after the account passes validation; an empty
                // password is still checked afterwards.
                MTCommonUtils.hideInputState(this);
                mPassword = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(mPassword)) {
                    showToast(R.string.input_pwd);
                    return;
                }
                // After the request is sent, the progress dialog is shown and the login button is
                // disabled, so another tap cannot send a second request while this one is pending.
                sendRequestLogin();
                showProgressDialog(0);
                mBtnLogin.setEnabled(false);
                break;
            case R.id.tvForgetPwd:
                MTLog.trace(TAG, "点击了忘记密码按钮");
                Intent intent = new Intent(this, MTRegisterActivity.class);
                // Forgot password opens the registration screen with the reset flag set, and no
                // result is expected back.
                intent.putExtra(MTRegisterActivity.CODE_RESET_PWD, true);
                startActivity(intent);
                break;
            case R.id.ivWeixinLogin:
            case R.id.tvWeixinLogin:
                loginByWeixin();
                break;
        }
    }


    @Override
    public void onTopBarClick(int resId) {
        switch (resId) {
            case R.id.btn_topbar_back:
                finish();
                break;
            case R.id.btn_topbar_btn1:
                Intent intent = new Intent(this, MTRegisterActivity.class);
                // The request code used here is the one onActivityResult treats as a finished
                // login.
                startActivityForResult(intent, MTNetConst.CODE_REQUEST_LOGIN_INIT);
                break;
        }
    }

    /**
     * Handles the server reply to the WeChat user creation. Code 1 in the result counts as
     * success; any other code shows the server's error text.
     */
    private class MTWeixinUserHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK:
                    if (mWeixinUserCreate.mResult.code == 1) {
                        showToast(R.string.login_sucess);
                        // loginSuccess gets the server's userId, and only after that is the avatar
                        // stored as the head image URL.
                        loginSuccess(mWeixinUserCreate.mResult.data.userId);
                        MTConfig.setHeadUrl(mWeixinUserCreate.mResult.data.avatar);
                    } else {
                        showToastLong(mWeixinUserCreate.mResult.error.toString());
                    }
                    break;
                // Any message other than OK or network-off is reported as a connection error.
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
