/*
 * Logs a user in by posting credentials as JSON and parsing the reply into the nested Result.
 * sendRequest keeps the UserLoginInfo and then calls prepSendPostRequest. preparePostBody
 * serialises that object, and onStringPostResponse fills mResult.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

public class MTUserLogin extends MTProtoPostBase {
    /**
     * The public field names are the JSON keys fastjson writes; the username argument is stored
     * under email.
     */
    public static class UserLoginInfo {
        public String email;
        public String password;
        /**
         * Neither constructor sets rem, so it stays 0 unless the caller assigns it.
         */
        public int rem;
        public String code;

        public UserLoginInfo(String username, String pwd, String code) {
            email = username;
            password = pwd;
            // A null code is replaced by an empty string, so the serialised body carries code as a
            // string rather than null.
            if (code == null) {
                this.code = "";
            } else {
                this.code = code;
            }
        }

        public UserLoginInfo() {}
    }

    /**
     * Shape of the login reply; data is typed Object, so any JSON value is accepted there.
     */
    public static class Result {
        public int code;
        public String error;
        public long serverTime;
        public Object data;
    }

    private UserLoginInfo mUserLoginInfo;

    public Result mResult;

    public MTUserLogin() {
        mIsOldVersion = true;
        mIsReturnString = true;
        mTag = MTUserLogin.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "https://accounts.example/passport/user";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostString = JSON.toJSONString(mUserLoginInfo);
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String response) {
        // A null parse result counts as failure; parse exceptions are not caught here.
        mResult = JSON.parseObject(response, Result.class);
        if (mResult == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean sendRequest(Handler handler, UserLoginInfo userInfo) {
        mRespHandler = handler;
        mUserLoginInfo = userInfo;
        prepSendPostRequest();
        return true;
    }
}
