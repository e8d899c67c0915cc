/*
 * Fetches a community's manager list with a GET request and parses the JSON reply into an
 * MTAdminNet held in mResult. sendRequest stores the handler and community id, then starts the
 * request; prepareRequestUrl reads that id, so it must be set first.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTAdminNet;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTAdminsGet extends MTProtoGetBase {

    private int mCommunityId;
    public MTAdminNet mResult;

    public MTAdminsGet() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        // Page and size are fixed at 1 and 20, so only the first 20 managers are asked for; e.g.
        // community 7 gives .../community/7/manager/page/1/size/20.
        mRequestUrl = String.format("http://backend.example/app_service/api/community_user/get/community/%d/manager/page/%d/size/%d", mCommunityId, 1, 20);
        return true;
    }

    @Override
    protected boolean onStringGetResponse(final String result) {
        boolean isSuccessful = false;
        try {
            mResult = JSON.parseObject(result, MTAdminNet.class);
            isSuccessful = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
    }

    public boolean resetParams() {
        mTag = MTAdminsGet.class.getSimpleName();
        return true;
    }

    public boolean sendRequest(Handler respHandler, int commId) {
        mRespHandler = respHandler;
        mCommunityId = commId;
        prepSendGetRequest();
        return true;
    }

}
