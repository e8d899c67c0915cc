/*
 * Handles two account POSTs in one class: registration with UserRegisterInfo, and password reset
 * with UserResetPwd. Each sendRequest overload stores its own payload. prepareRequestUrl and
 * preparePostBody then choose the endpoint and JSON body by which payload field is non-null,
 * checking the registration info first. The reply for either request is parsed into the same
 * Result.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

public class MTUserRegister extends MTProtoPostBase {
    public static class UserRegisterInfo {
        public String email;
        public String password;
        public boolean isemail;

        public UserRegisterInfo(String email, String pwd, boolean isemail) {
            this.email = email;
            this.password = pwd;
            this.isemail = isemail;
        }

        public UserRegisterInfo() {}
    }

    /**
     * data is a String here, unlike the login Result, which takes any JSON value.
     */
    public static class Result {
        public int code;
        public String error;
        public long serverTime;
        public String data;
    }

    /**
     * Password-reset payload; its three public fields become the JSON keys of the reset body.
     */
    public static class UserResetPwd {
        public String email;
        public String password;
        public String src;

        public UserResetPwd(String email, String password, String src) {
            this.email = email;
            this.password = password;
            this.src = src;
        }

        public UserResetPwd() {
        }
    }

    private UserRegisterInfo mUserRegisterInfo;
    private UserResetPwd mUserResetPwd;

    public Result mResult;

    /**
     * Leaves mIsOldVersion untouched; only the boolean constructor below sets it.
     */
    public MTUserRegister() {
        mIsReturnString = true;
        mTag = MTUserRegister.class.getSimpleName();
    }

    /**
     * Sets mIsOldVersion from the argument and otherwise matches the no-arg constructor.
     */
    public MTUserRegister(boolean isResetPwd) {
        mIsOldVersion = isResetPwd;
        mIsReturnString = true;
        mTag = MTUserRegister.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        // The registration payload takes precedence whenever both payload fields are set.
        if (mUserRegisterInfo != null) {
            mRequestUrl = "https://accounts.example/app/user";
        } else if (mUserResetPwd != null) {
            mRequestUrl = "https://accounts.example/user/setpassword";
        }
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        // Same precedence as prepareRequestUrl, so the body always matches the chosen endpoint.
        if (mUserRegisterInfo != null) {
            mPostString = JSON.toJSONString(mUserRegisterInfo);
        } else if (mUserResetPwd != null) {
            mPostString = JSON.toJSONString(mUserResetPwd);
        }
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String response) {
        // A null parse result is failure; parse exceptions are not caught here.
        mResult = JSON.parseObject(response, Result.class);
        if (mResult == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean sendRequest(Handler handler, UserRegisterInfo userInfo) {
        mRespHandler = handler;
        mUserRegisterInfo = userInfo;
        prepSendPostRequest();
        return true;
    }

    /**
     * Stores the reset payload; it is sent only when no registration payload has been stored on
     * this instance.
     */
    public boolean sendRequest(Handler handler, UserResetPwd resetPwd) {
        mRespHandler = handler;
        mUserResetPwd = resetPwd;
        prepSendPostRequest();
        return true;
    }
}
