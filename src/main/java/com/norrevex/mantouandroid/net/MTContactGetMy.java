/*
 * Fetches one user's membership record in a community with a GET request and parses the reply into
 * the nested MTResult. sendRequest stores the community and user ids that prepareRequestUrl
 * formats, then starts the request; e.g. community 3 and user 8 give .../community/3/user/8.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTContact;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTContactGetMy extends MTProtoGetBase {

    public MTResult mResult;

    private int mCommunityId;
    private int mUserId;

    public MTContactGetMy() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = String.format("http://backend.example/app_service/api/community_user/get/community/%d/user/%d", mCommunityId, mUserId);
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String result) {
        boolean isSuccessful = false;

        try {
            // A parse failure is logged and returns false.
            mResult = JSON.parseObject(result, MTResult.class);
            isSuccessful = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
    }

    /**
     * Mirrors the reply's envelope: fastjson fills status, message and the MTContact data by
     * matching JSON keys to these field names.
     */
    public static class MTResult {
        public int status;
        public String message;
        public MTContact data;
    }

    public boolean resetParams() {
        mTag = MTContactGetMy.class.getSimpleName();
        return true;
    }

    public boolean sendRequest(Handler respHandler, int communityId, int userId) {
        mRespHandler = respHandler;
        mCommunityId = communityId;
        mUserId = userId;
        prepSendGetRequest();
        return true;
    }

}
