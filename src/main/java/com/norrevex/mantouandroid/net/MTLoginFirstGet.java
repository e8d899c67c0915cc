/*
 * Checks by GET, with the user id in the path, whether this is the user's first login. fastjson
 * parses the reply into mStatus and mMessage. sendRequest stores the id and handler before it
 * starts the base-class GET. The constructor only sets the log tag.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTLoginFirstGet extends MTProtoGetBase {
    //user id
    private int mUserId;

    /**
     * status
     */
    public int mStatus;

    //message
    public String mMessage;

    //initialization member field, notice the order of call method
    public MTLoginFirstGet() {
        resetParams();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        // For example, user id 42 ends the URL with '/first/login/42'.
        mRequestUrl = String.format("http://service.app-backend.example/app_service/api/my/check/first/login/%d", mUserId);
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String respString) {
        try {
            // Any exception is logged and reported as false. A missing 'status' reads as 0 through
            // getIntValue, and a missing 'message' becomes an empty string.
            JSONObject obj = JSON.parseObject(respString);
            mStatus = obj.getIntValue("status");
            mMessage = obj.containsKey("message") ? obj.getString("message") : "";
        }
        catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    // 重设参数
    public boolean resetParams() {
        mTag = MTLoginFirstGet.class.getSimpleName();
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int userId) {
        mRespHandler = respHandler;
        // mUserId must be set before prepSendGetRequest, because prepareRequestUrl reads it.
        mUserId = userId;
        prepSendGetRequest();
        return true;
    }
}
