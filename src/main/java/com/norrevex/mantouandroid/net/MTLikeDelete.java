/*
 * Removes a like with a DELETE request. The object type, object id and user id are placed in the
 * URL path, and no body is prepared here. The JSON reply fills mStatus and mMessage. sendRequest
 * stores the three ids before it starts the base-class DELETE.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：取消喜欢
 */
public class MTLikeDelete extends MTProtoDeleteBase {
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
    public MTLikeDelete() {
        mTag = MTLikeDelete.class.getSimpleName();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        // For example, object type 1, object id 88 and user 5 end the URL with '/delete/1/88/5'.
        mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/delete/%d/%d/%d", mObjectType, mObjectId, mUserId);
        return true;
    }

    @Override
    protected boolean onJsonObjDeleteResponse(JSONObject jsonObject) {
        try {
            // A reply without 'status' throws JSONException, reported as false. A reply without
            // 'message' gives an empty string.
            mStatus = jsonObject.getInt("status");
            mMessage = jsonObject.has("message") ? jsonObject.getString("message") : "";
        }
        catch (JSONException ex) {
            return false;
        }
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int objectType, int objectId, int userId) {
        mRespHandler = respHandler;
        // The ids are stored before prepSendDeleteRequest, because prepareRequestUrl reads them.
        mObjectType = objectType;
        mObjectId = objectId;
        mUserId = userId;
        prepSendDeleteRequest();
        return true;
    }
}
