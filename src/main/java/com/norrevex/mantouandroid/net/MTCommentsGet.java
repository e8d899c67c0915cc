/*
 * Fetches pages of comments from several list endpoints chosen by a type code, and parses each
 * reply into the bean for that list's shape. A caller picks the type and paging through
 * sendRequest, or through sendRequestStamp for timestamp-based paging; both store the values that
 * prepareRequestUrl formats and then start the GET. onStringGetResponse reads the same mType to
 * decide which of the four public result fields to fill, so the type must stay unchanged between
 * sending and the response. Each result field keeps its last value until a reply of its kind
 * replaces it.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTComments;
import com.norrevex.mantouandroid.bean.MTCommentsAtMe;
import com.norrevex.mantouandroid.bean.MTCommentsOne;
import com.norrevex.mantouandroid.bean.MTCommentsSecond;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCommentsGet extends MTProtoGetBase {

    /**
     * Type codes passed to the send methods; any other value falls back to the TYPE_ALL URL and
     * logs an error.
     */
    public static final int TYPE_ALL_PLUS_LIKES = 64;
    public static final int TYPE_ALL = 4;
    public static final int TYPE_CALL_ME = 16;
    public static final int TYPE_SECOND = 8;
    public static final int TYPE_FIRST = 2;
    public static final int TYPE_MY = 32;
    public static final int TYPE_COMMENT_ONE = 128;

    public MTComments mComments;
    public MTCommentsSecond mCommentsSecond;
    public MTCommentsAtMe mtCommentsAtMe;
    public MTCommentsOne mCommentsOne;

    private int mType;
    private int mCommId;
    private int mPageNum;
    private int mPageSize;
    /**
     * Formatted into the URL of every type except TYPE_MY and TYPE_COMMENT_ONE; only
     * sendRequestStamp sets it.
     */
    private long mTimeStamp;

    public MTCommentsGet() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        String url_pattern;
        switch (mType) {
            case TYPE_ALL_PLUS_LIKES:
                // Only this type adds the id from MTConfig.getUserId() after the community id, so
                // it builds its own URL and returns early.
                mRequestUrl = String.format("http://backend.example/app_service/api/comment/get/%d/%d/all/comment/%d/page/%d/size/%d", mCommId,
                        MTConfig.getUserId(), mTimeStamp, mPageNum, mPageSize);
                return true;
            case TYPE_ALL:
                url_pattern = "http://backend.example/app_service/api/comment/get/%d/all/comment/%d/page/%d/size/%d";
                break;
            case TYPE_CALL_ME:
                url_pattern = "http://backend.example/app_service/api/comment/get/at/%d/comment/%d/page/%d/size/%d";
                break;
            case TYPE_SECOND:
                url_pattern = "http://backend.example/app_service/api/comment/get/comment/%d/child/%d/page/%d/size/%d";
                break;
            case TYPE_FIRST:
                url_pattern = "http://backend.example/app_service/api/comment/get/%d/first/comment/%d/page/%d/size/%d";
                break;
            case TYPE_MY:
                // mCommId fills the my/%d slot here, and no timestamp is sent.
                mRequestUrl = String.format("http://backend.example/app_service/api/comment/get/my/%d/comment/page/%d/size/%d", mCommId, mPageNum, mPageSize);
                return true;
            case TYPE_COMMENT_ONE:
                mRequestUrl = String.format("http://backend.example/app_service/api/comment/get/comment/%d/child/page/%d/size/%d", mCommId, mPageNum, mPageSize);
                return true;
            default:
                url_pattern = "http://backend.example/app_service/api/comment/get/%d/all/comment/%d/page/%d/size/%d";
                MTLog.error(mTag, "mType param value is error");
        }
        // This is the shared path for the four-slot patterns; e.g. TYPE_ALL with commId 5,
        // timestamp 1000, page 1 and size 20 gives .../get/5/all/comment/1000/page/1/size/20.
        mRequestUrl = String.format(url_pattern, mCommId, mTimeStamp, mPageNum, mPageSize);
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String result) {
        boolean isSuccessful = false;

        try {
            if (mType == TYPE_CALL_ME) {
                mtCommentsAtMe = JSON.parseObject(result, MTCommentsAtMe.class);
            } else if (mType == TYPE_SECOND) {
                mCommentsSecond = JSON.parseObject(result, MTCommentsSecond.class);
            } else if (mType == TYPE_COMMENT_ONE) {
                mCommentsOne = JSON.parseObject(result, MTCommentsOne.class);
            } else {
                // TYPE_ALL_PLUS_LIKES, TYPE_ALL, TYPE_FIRST, TYPE_MY and unknown types all share
                // the MTComments shape.
                mComments = JSON.parseObject(result, MTComments.class);
            }
            isSuccessful = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
    }

    public boolean resetParams() {
        mTag = MTCommentsGet.class.getSimpleName();
        return true;
    }

    /**
     * Leaves mTimeStamp at its last value, which is 0 on a new instance, and that value is still
     * formatted into the URL for the types that carry one.
     */
    public boolean sendRequest(Handler respHandler, int type, int commId, int pageNum, int pageSize) {
        mRespHandler = respHandler;
        mType = type;
        mCommId = commId;
        mPageNum = pageNum;
        mPageSize = pageSize;
        prepSendGetRequest();
        return true;
    }

    /**
     * Always asks for page 1; the given timestamp fills the timestamp slot of the chosen URL.
     */
    public boolean sendRequestStamp(Handler respHandler, int type, int commId, long timeStamp, int pageSize) {
        mRespHandler = respHandler;
        mType = type;
        mCommId = commId;
        mPageNum = 1;
        mPageSize = pageSize;
        mTimeStamp = timeStamp;
        prepSendGetRequest();
        return true;
    }

}
