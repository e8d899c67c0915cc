/*
 * Checks by GET whether a user has liked an object. The object type, object id and user id go into
 * the URL path. fastjson parses the reply into mStatus and mMessage, and what each status value
 * means is left to the caller. sendRequest stores the ids before it starts the base-class GET.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTLikeStateGet extends MTProtoGetBase{
    private int mObjectType;
    private int mObjectId;

    //user id
    private int mUserId;

    /**
     * status
     */
    public int mStatus;

    //message
    public String mMessage;

    //initialization member field, notice the order of call method
    public MTLikeStateGet() {
        resetParams();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        // The order in the path is object type, object id, user id. For example, 2, 300 and 9 give
        // '/check/2/300/9'.
        mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/check/%d/%d/%d", mObjectType, mObjectId, mUserId);
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String respString) {
        try {
            // Any exception, including a parse failure, is logged and returns false. getIntValue
            // gives 0 when 'status' is absent, so that case does not fail.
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
        mTag = MTLikeStateGet.class.getSimpleName();
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int objectType, int objectId, int userId) {
        mRespHandler = respHandler;
        // All three ids must be set before prepSendGetRequest, because prepareRequestUrl reads
        // them.
        mObjectType = objectType;
        mObjectId = objectId;
        mUserId = userId;
        prepSendGetRequest();
        return true;
    }
}
