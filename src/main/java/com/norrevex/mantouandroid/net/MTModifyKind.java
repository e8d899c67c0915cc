/*
 * Updates a community by PUT. The body is the MTKind passed to sendRequest, serialized by
 * fastjson, and the JSON reply is read with org.json into mStatus and mMessage. sendRequest stores
 * the kind, the handler and a handle user id, then starts the base-class PUT.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTKind;

import org.json.JSONException;
import org.json.JSONObject;

public class MTModifyKind extends MTProtoPutBase {
    private MTKind mKind;
    public int mHandleUserId;

    /**
     * status
     */
    public int mStatus;

    //message
    public String mMessage;

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://service.app-backend.example/app_service/api/community/modifyv2";
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
        try {
            // A reply without 'status' throws JSONException, which is reported as false. A missing
            // 'message' gives an empty string.
            mStatus = jsonObject.getInt("status");
            mMessage = jsonObject.has("message") ? jsonObject.getString("message") : "";
        }
        catch (JSONException ex) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean preparePutBody() {
        // The whole MTKind object becomes the PUT body. mHandleUserId is not part of it.
        mPutString = JSON.toJSONString(mKind);
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, MTKind kind, int handleUserId) {
        mRespHandler = respHandler;
        // mKind is set before prepSendPutRequest, because preparePutBody serializes it.
        mKind = kind;
        mHandleUserId = handleUserId;
        prepSendPutRequest();
        return true;
    }
}
