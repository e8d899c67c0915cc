/*
 * Asks the server, by GET, about the invite-code state for one user id placed in the URL path. The
 * reply is parsed with fastjson into mStatus and mMessage. sendRequest sets the id and handler and
 * then starts the base-class GET. The constructor only sets the log tag through resetParams.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * 描述：是否需要输入邀请码
 */
public class MTInviteStateGet extends MTProtoGetBase {
    //user id
    private int mUserId;

    /**
     * status
     */
    public int mStatus;

    //message
    public String mMessage;

    //initialization member field, notice the order of call method
    public MTInviteStateGet() {
        resetParams();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        // The user id is appended as the last path segment. For example, id 42 ends the URL with
        // '/validate/42'.
        mRequestUrl = "http://service.app-backend.example/app_service/api/invite_code/validate/" + mUserId;
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String respString) {
        try {
            // Any exception, including a parse failure, is logged and reported as false.
            // getIntValue yields 0 when 'status' is absent, so a reply without it does not fail.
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
        mTag = MTInviteStateGet.class.getSimpleName();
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
