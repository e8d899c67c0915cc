/*
 * Records a like by POSTing an MTLike serialized by fastjson, then reads status and message from
 * the reply with org.json. sendRequest stores the like and handler before it starts the base-class
 * POST. Two JSON libraries are used here: JSON is fastjson, and JSONObject is org.json.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTLike;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：喜欢当前内容
 */
public class MTLikeCreate extends MTProtoPostBase {
    private MTLike mLike;

    /**
     * status
     */
    public int mStatus;

    //message
    public String mMessage;

    //initialization member field, notice the order of call method
    public MTLikeCreate() {
        mTag = MTLikeCreate.class.getSimpleName();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://service.app-backend.example/app_service/api/like/create";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        // fastjson writes the MTLike passed to sendRequest as the whole POST body.
        mPostString = JSON.toJSONString(mLike);
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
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

    // 发送请求
    public boolean sendRequest(Handler respHandler, MTLike like) {
        mRespHandler = respHandler;
        // mLike is set before prepSendPostRequest, because preparePostBody serializes it.
        mLike= like;
        prepSendPostRequest();
        return true;
    }
}
