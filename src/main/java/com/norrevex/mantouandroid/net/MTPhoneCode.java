/*
 * Asks a service by POST to text a verification code to a mobile number, then parses the JSON
 * reply with fastjson into Result. sendRequest stores the handler and number before
 * prepSendPostRequest, so the body built in preparePostBody carries the current number.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

// get phone code
public class MTPhoneCode extends MTProtoPostBase {

    public static class CodeData {
        public String data;
        public String validTime;// 验证码有效时间
    }

    public static class Result {
        public int code;
        public CodeData data;
        public String error;
        public long serverTime;
    }


    public MTPhoneCode() {
        mIsOldVersion = true;
        mIsReturnString = true;
        mTag = MTPhoneCode.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://pass.example/smscode/sendCode";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        // The number goes in as a bare JSON number, not a quoted string, e.g. 123 gives
        // {"mobile":123}.
        mPostString = "{\"mobile\":" + mMobile + "}";
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String response){
        mResult = JSON.parseObject(response, Result.class);
        // An empty reply parses to null and returns false, while malformed JSON throws from
        // fastjson.
        return mResult != null;
    }

    public boolean sendRequest(Handler respHandler, long mobile){
        mRespHandler = respHandler;
        mMobile =  mobile;
        prepSendPostRequest();
        return true;
    }

    // result data
    public Result mResult;

    // request param
    private long mMobile;
}
