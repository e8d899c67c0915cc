/*
 * Requests a total count for a user and a numeric type, optionally narrowed to one community, and
 * parses the JSON reply into mMsgUnitCount. Both send methods set the user id, type and community
 * id before calling the inherited prepSendGetRequest. Because of this, a community id from an
 * earlier call never carries into a later plain request.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTMsgUnitCount;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTMsgUnitCountGet extends MTProtoGetBase {
    public MTMsgUnitCount mMsgUnitCount;
    private int mType, mUserId, mCommunityId;

    public MTMsgUnitCountGet() {
        resetParams();
    }

    @Override
    protected boolean onStringGetResponse(String response) {
        boolean ret = false;

        try {
            mMsgUnitCount = JSON.parseObject(response, MTMsgUnitCount.class);

            ret = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return ret;
    }

    @Override
    protected boolean prepareRequestUrl() {
        // Zero means no community filter. For example, user 5 and type 2 give a path ending
        // /5/2/total, while community 9 adds /community_id/9 after it.
        if (mCommunityId == 0) {
            mRequestUrl = String.format("http://service.app.example/app_service/api/my/get/community/assistant/user/%d/%d/total", mUserId, mType);
        } else {
            mRequestUrl = String.format("http://service.app.example/app_service/api/my/get/community/assistant/user/%d/%d/total/community_id/%d",
                    mUserId, mType, mCommunityId);
        }

        return true;
    }

    public boolean resetParams() {
        mTag = MTMsgUnitCountGet.class.getSimpleName();

        return true;
    }

    public boolean sendRequest(Handler respHandler, int userId, int type) {
        mRespHandler = respHandler;
        mUserId = userId;
        mType = type;
        // Cleared explicitly because the field would otherwise keep the last community id when the
        // object is reused after sendRequestByCommunityId.
        mCommunityId = 0;

        prepSendGetRequest();

        return true;
    }

    public boolean sendRequestByCommunityId(Handler respHandler, int userId, int type, int communityId) {
        mRespHandler = respHandler;
        mUserId = userId;
        mType = type;
        mCommunityId = communityId;

        prepSendGetRequest();

        return true;
    }
}
