/*
 * Sets a member's role in a community with a PUT whose JSON body is an MTRole, then reads status
 * and message from the JSON object reply. sendRequest stores the MTRole before starting so that
 * preparePutBody can serialize it.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class MTContactRoleModify extends MTProtoPutBase {

    public int mStatus;
    public String mMessage;

    private MTRole mRole;

    public MTContactRoleModify() {
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://backend.example/app_service/api/community_user/modify/role";
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
        boolean isSuccessful = false;

        try {
            // status is required and must be an int, or JSONException makes the call report false;
            // message defaults to empty.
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
        mPutString = JSON.toJSONString(mRole);
        return true;
    }

    public boolean sendRequest(Handler respHandler, MTRole role) {
        mRespHandler = respHandler;
        mRole = role;
        prepSendPutRequest();
        return true;
    }

    /**
     * This is the request body: fastjson writes the public fields as the keys communityId, userId
     * and role, so new MTRole(3, 8, 1) sends those three numbers.
     */
    public static class MTRole {
        public int communityId;
        public int userId;
        public int role;

        public MTRole() {
        }

        public MTRole(int commId, int userId, int role) {
            this.communityId = commId;
            this.userId = userId;
            this.role = role;
        }
    }

}
