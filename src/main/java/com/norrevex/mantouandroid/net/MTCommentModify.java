/*
 * Updates a comment with a PUT whose body is the MTComment serialized to JSON, and reads status
 * and message from the JSON object reply. sendRequest stores the comment before starting so that
 * preparePutBody has something to serialize.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTComment;

import org.json.JSONException;
import org.json.JSONObject;

public class MTCommentModify extends MTProtoPutBase {

    public int mStatus;
    public String mMessage;

    private MTComment mComment;

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://backend.example/app_service/api/comment/modify";
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
        boolean isSuccessful = false;

        try {
            // status is required: if it is absent or not an int, JSONException makes the call
            // report false; message is optional and defaults to an empty string.
            mStatus = jsonObject.getInt("status");
            if (jsonObject.has("message")) {
                mMessage = jsonObject.getString("message");
            } else {
                mMessage = "";
            }
            isSuccessful = true;
        } catch (JSONException e) {
        }

        return isSuccessful;
    }

    @Override
    protected boolean preparePutBody() {
        mPutString = JSON.toJSONString(mComment);
        return true;
    }

    public boolean sendRequest(Handler respHandler, MTComment comment) {
        mRespHandler = respHandler;
        mComment = comment;
        prepSendPutRequest();
        return true;
    }
}
