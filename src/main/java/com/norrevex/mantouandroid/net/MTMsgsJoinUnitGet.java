/*
 * Loads one page of a user's community entries and parses the JSON reply into mMsgsJoinUnit.
 * sendRequest copies the handler, user id, page number and page size into fields, then calls the
 * inherited prepSendGetRequest. prepareRequestUrl formats those three numbers into the path in
 * that order.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTMsgsJoinUnit;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTMsgsJoinUnitGet extends MTProtoGetBase {
    public MTMsgsJoinUnit mMsgsJoinUnit;
    private int mUserId, mPageNum, mPageSize;

    public MTMsgsJoinUnitGet() {
        resetParams();
    }

    @Override
    protected boolean onStringGetResponse(String response) {
        boolean ret = false;

        try {
            mMsgsJoinUnit = JSON.parseObject(response, MTMsgsJoinUnit.class);

            ret = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return ret;
    }

    @Override
    protected boolean prepareRequestUrl() {
        // User 7, page 2 and size 20 give a path ending /user/7/page/2/size/20. No range check is
        // made, so zero or negative values go out as written.
        mRequestUrl = String.format("http://service.app.example/app_service/api/my/get/community/assistant/user/%d/page/%d/size/%d",
                mUserId, mPageNum, mPageSize);

        return true;
    }

    public boolean resetParams() {
        mTag = MTMsgsJoinUnitGet.class.getSimpleName();

        return true;
    }

    public boolean sendRequest(Handler respHandler, int userId, int pageNum, int pageSize) {
        mRespHandler = respHandler;
        mUserId = userId;
        mPageNum = pageNum;
        mPageSize = pageSize;

        prepSendGetRequest();

        return true;
    }
}
