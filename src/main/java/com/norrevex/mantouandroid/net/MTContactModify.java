/*
 * Updates a community member record with a PUT whose body is the MTContact serialized to JSON, and
 * reads status and message from the JSON object reply. sendRequest stores the contact before
 * starting so that preparePutBody has it.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTContact;

import org.json.JSONException;
import org.json.JSONObject;

public class MTContactModify extends MTProtoPutBase {

    public int mStatus;
    public String mMessage;

    private MTContact mContact;

    public MTContactModify() {
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://backend.example/app_service/api/community_user/modify";
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
        boolean isSuccessful = false;

        try {
            // Only status is required; if it is missing or not an int, JSONException makes the
            // call report false, and a missing message becomes empty.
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
        mPutString = JSON.toJSONString(mContact);
        return true;
    }

    public boolean sendRequest(Handler respHandler, MTContact contact) {
        mRespHandler = respHandler;
        mContact = contact;
        prepSendPutRequest();
        return true;
    }
}
