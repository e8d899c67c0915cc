/*
 * Removes a user from a community with a DELETE request that names both ids in the path, and reads
 * status and message from the JSON object reply. sendRequest sets both ids before starting; e.g.
 * community 3 and user 8 give .../quit/community/3/user/8.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MTCommunityQuit extends MTProtoDeleteBase {

    public int mStatus;
    public String mMessage;
    private int mCommunityId;
    private int mUserId;

    public MTCommunityQuit() {
        mTag = MTCommunityQuit.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = String.format("http://backend.example/app_service/api/community_user/quit/community/%d/user/%d", mCommunityId, mUserId);
        return true;
    }

    @Override
    protected boolean onJsonObjDeleteResponse(JSONObject jsonObject) {
        boolean isSuccessful = false;

        try {
            // A missing or non-int status throws JSONException, so the call reports false and
            // mMessage keeps its old value; message itself defaults to empty.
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

    public boolean sendRequest(Handler respHandler, int commId, int userId) {
        mRespHandler = respHandler;
        mCommunityId = commId;
        mUserId = userId;
        prepSendDeleteRequest();
        return true;
    }

}
