/*
 * Loads a limited batch of a user's entries, positioned by a long timestamp, and parses the JSON
 * reply into mResult. sendRequest stores the handler, user id, timestamp and page size, then calls
 * the inherited prepSendGetRequest. prepareRequestUrl formats the stored values into the path.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTMsgSmallUNet;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTMsgsSmallUGet extends MTProtoGetBase {
    public MTMsgSmallUNet mResult;
    private int mUserId, mPageSize;
    private long mTimeStamp;

    public MTMsgsSmallUGet() {
        resetParams();
    }

    @Override
    protected boolean onStringGetResponse(String response) {
        boolean ret = false;

        try {
            mResult = JSON.parseObject(response, MTMsgSmallUNet.class);

            ret = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return ret;
    }

    @Override
    protected boolean prepareRequestUrl() {
        // The segment between the user id and the timestamp is always the literal 0, and %d prints
        // the long timestamp in full. For example, user 7, time 1500 and limit 10 give
        // /user/7/0/1500/limit/10.
        mRequestUrl = String.format("http://service.app.example/app_service/api/my/get/assistant/user/%d/0/%d/limit/%d",
                mUserId, mTimeStamp, mPageSize);

        return true;
    }

    public boolean resetParams() {
        mTag = MTMsgsSmallUGet.class.getSimpleName();

        return true;
    }

    public boolean sendRequest(Handler respHandler, int userId, long timeStamp, int pageSize) {
        mRespHandler = respHandler;
        mUserId = userId;
        mTimeStamp = timeStamp;
        mPageSize = pageSize;

        prepSendGetRequest();

        return true;
    }
}
