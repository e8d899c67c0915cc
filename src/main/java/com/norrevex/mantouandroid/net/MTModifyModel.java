/*
 * Updates a community's custom-data template by PUT. The MTCommunity passed to sendRequest is
 * serialized by fastjson as the body, and the reply's status and message are read with org.json.
 * sendRequest stores the community and handler, then starts the base-class PUT.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTCommunity;

import org.json.JSONException;
import org.json.JSONObject;

public class MTModifyModel extends MTProtoPutBase {
    private MTCommunity mCommunity;

    /**
     * status
     */
    public int mStatus;

    //message
    public String mMessage;

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://service.app-backend.example/app_service/api/community/modify/custom/data/template";
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
        try {
            // A missing 'status' throws JSONException and the method returns false. A missing
            // 'message' becomes an empty string.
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
        // The PUT body is the full MTCommunity as written by fastjson.
        mPutString = JSON.toJSONString(mCommunity);
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, MTCommunity community) {
        mRespHandler = respHandler;
        // mCommunity must be set before prepSendPutRequest, because preparePutBody reads it.
        mCommunity = community;
        prepSendPutRequest();
        return true;
    }
}
