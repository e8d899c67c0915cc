/*
 * Fetches a comment's text by id with a GET request and parses the reply into an MTTextTypeNet in
 * mResult. sendRequest stores the handler and id, then starts the request.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTTextTypeNet;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCommentTextGet extends MTProtoGetBase {

    public MTTextTypeNet mResult;
    private int mId;

    public MTCommentTextGet() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        // For id 9 this yields .../comment/get/text/9.
        mRequestUrl = String.format("http://backend.example/app_service/api/comment/get/text/%d", mId);
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String result) {
        boolean isSuccessful = false;
        try {
            // Any parse exception is logged and reported as false, which leaves mResult at its
            // previous value.
            mResult = JSON.parseObject(result, MTTextTypeNet.class);
            isSuccessful = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
    }

    public boolean resetParams() {
        mTag = MTCommentTextGet.class.getSimpleName();
        return true;
    }

    public boolean sendRequest(Handler respHandler, int id) {
        mRespHandler = respHandler;
        mId = id;
        prepSendGetRequest();
        return true;
    }

}
