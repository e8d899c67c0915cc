/*
 * Fetches a per-user comment and like statistics count by HTTP GET and parses the JSON reply into
 * mMsgCount. sendRequest stores the response handler and user id, then calls the inherited
 * prepSendGetRequest. prepareRequestUrl reads mUserId, so the id has to be stored before the send.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTMsgCount;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTMsgCountGet extends MTProtoGetBase {
    public MTMsgCount mMsgCount;
    private int mUserId;

    public MTMsgCountGet() {
        resetParams();
    }

    @Override
    protected boolean onStringGetResponse(String response) {
        // Stays false if fastjson throws, so a malformed body reports failure and leaves mMsgCount
        // at its previous value.
        boolean ret = false;

        try {
            mMsgCount = JSON.parseObject(response, MTMsgCount.class);

            ret = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return ret;
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = String.format("http://service.app.example/app_service/api/my/statistics/comment/like/user/%d", mUserId);

        return true;
    }

    public boolean resetParams() {
        mTag = MTMsgCountGet.class.getSimpleName();

        return true;
    }

    public boolean sendRequest(Handler respHandler, int userId) {
        mRespHandler = respHandler;
        mUserId = userId;

        prepSendGetRequest();

        return true;
    }
}
