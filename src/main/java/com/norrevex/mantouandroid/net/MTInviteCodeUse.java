/*
 * Sends a user id and an invite code as a hand-built JSON POST body, then reads the reply's status
 * and message into public fields. sendRequest stores the inputs before it starts the base-class
 * POST, whose hooks read them.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：邀请码验证
 */
public class MTInviteCodeUse extends MTProtoPostBase {
    //user id
    private int mUserId;

    private String mCode;

    /**
     * status
     */
    public int mStatus;

    //message
    public String mMessage;

    //initialization member field, notice the order of call method
    public MTInviteCodeUse() {
        mTag = MTInviteCodeUse.class.getSimpleName();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://service.app-backend.example/app_service/api/invite_code/use";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        // JSONObject.quote escapes and wraps the code. For example, userId 7 and code ab"c give
        // {"userId": 7, "code": "ab\"c"}. The id is an int, so it goes in unquoted.
        mPostString = "{\"userId\": " + mUserId +", " + "\"code\": " + JSONObject.quote(mCode) + "}";
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
        try {
            // A missing 'status' throws JSONException and the method returns false. A missing
            // 'message' only yields an empty string.
            mStatus = jsonObject.getInt("status");
            mMessage = jsonObject.has("message") ? jsonObject.getString("message") : "";
        }
        catch (JSONException ex) {
            return false;
        }
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int userId, String code) {
        // The fields are assigned before prepSendPostRequest because preparePostBody reads mUserId
        // and mCode.
        mRespHandler = respHandler;
        mUserId = userId;
        mCode = code;
        prepSendPostRequest();
        return true;
    }
}
