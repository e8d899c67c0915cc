/*
 * Searches a community's members by nickname with a POST, building the JSON body by hand from the
 * fields that sendRequest sets, and parses the reply into MTContacts. The fields must be stored
 * before prepSendPostRequest so that the body carries this call's values.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTContacts;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCommunityUserSearch extends MTProtoPostBase {

    private int mCommunityId;
    private String mNickName;
    private int mPageSize, mPageNum;
    public MTContacts mContacts;

    public MTCommunityUserSearch() {
        mTag = MTCommunityUserSearch.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://backend.example/app_service/api/community_user/search/nickname";
        mIsReturnString = true;
        return true;
    }

    /**
     * String.valueOf turns a null nickname into the text null, so it is sent as the string "null"
     * rather than as JSON null. Example: community 3, nickname ab, page 1 and size 10 give
     * {"communityId":3,"nickname":"ab","page":1,"size":10}.
     */
    @Override
    protected boolean preparePostBody() {
        // the nickname is JSON-escaped so quotes or backslashes can't break the body
        mPostString = "{\"communityId\":" + mCommunityId + ",\"nickname\":" + JSON.toJSONString(String.valueOf(mNickName)) +
                ",\"page\":" + mPageNum + ",\"size\":" + mPageSize + "}";
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String response) {
        boolean isSuccessful = false;
        try {
            mContacts = JSON.parseObject(response, MTContacts.class);
            isSuccessful = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
    }

    public boolean sendRequest(Handler respHandler, int communityId, String nickName, int pageNum, int pageSize) {
        mRespHandler = respHandler;
        mCommunityId = communityId;
        mNickName = nickName;
        mPageNum = pageNum;
        mPageSize = pageSize;
        prepSendPostRequest();
        return true;
    }

}
