/*
 * Changes a member's pay status with a PUT whose JSON body is built from an MTPay naming the
 * community and user, then reads status and message from the JSON object reply. sendRequest stores
 * the MTPay before starting so that preparePutBody can serialize it.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class MTContactPayModify extends MTProtoPutBase {

    public int mStatus;
    public String mMessage;

    private MTPay mPay;

    public MTContactPayModify() {
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://backend.example/app_service/api/community_user/modify/pay/status";
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
        boolean isSuccessful = false;

        try {
            // A missing or non-int status makes JSONException end the call with false; message
            // defaults to empty when absent.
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
        mPutString = JSON.toJSONString(mPay);
        return true;
    }

    public boolean sendRequest(Handler respHandler, MTPay pay) {
        mRespHandler = respHandler;
        mPay = pay;
        prepSendPutRequest();
        return true;
    }

    /**
     * This is the request body: fastjson writes its public fields as the keys communityId and
     * userId, so new MTPay(3, 8) sends communityId 3 and userId 8.
     */
    public static class MTPay {
        public int communityId;
        public int userId;

        public MTPay() {
        }

        public MTPay(int commId, int userId) {
            this.communityId = commId;
            this.userId = userId;
        }
    }

}
