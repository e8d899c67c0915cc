/*
 * Fetches a page of subjects over GET and parses the body into an MTSubjects bean with fastjson.
 * Callers pick a listing with a type constant. They use sendRequest for page-numbered lists, or
 * sendRequestStamp for lists keyed by a timestamp, which always asks for page 1. Both methods
 * store their arguments in fields and then call prepSendGetRequest. prepareRequestUrl turns those
 * fields into a URL, and onStringGetResponse fills mSubjects.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTSubjects;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTSubjectsGet extends MTProtoGetBase {
    /**
     * Listing selectors read by prepareRequestUrl; the MY_ types build their URL from an id and
     * page number only, while HEAD_LINE and the FIRST_ types also include mTimeStamp.
     */
    public static final int TYPE_MY_ALL = 2;
    public static final int TYPE_MY_PUBLIC = 4;
    public static final int TYPE_MY_QUALITY = 16;
    public static final int TYPE_MY_PRIVATE = 8;
    public static final int TYPE_HEAD_LINE = 32;
    public static final int TYPE_FIRST_ALL = 64;
    public static final int TYPE_FIRST_QUALITY_PUBLIC = 129;
    public static final int TYPE_FIRST_QUALITY_PRIVATE = 130;
    public static final int TYPE_FIRST_QUALITY = 128;
    public static final int TYPE_FIRST_PUBLIC = 256;
    public static final int TYPE_MY_DRAFT = 512;

    private int mType;
    /**
     * Holds the user id for the MY_ listings and the community id for the FIRST_ listings,
     * depending on mType.
     */
    private int mCommId;
    /**
     * Only sendRequestStamp writes this; sendRequest leaves the previous value, which is 0 on a
     * new instance.
     */
    private long mTimeStamp;
    private int mPageNum;
    private int mPageSize;

    public MTSubjects mSubjects;

    public MTSubjectsGet() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        switch (mType) {
            case TYPE_MY_ALL:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/user/%d/page/%d/size/%d", mCommId, mPageNum, mPageSize);
                break;
            case TYPE_MY_PUBLIC:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/user/%d/open/page/%d/size/%d", mCommId, mPageNum, mPageSize);
                break;
            case TYPE_MY_QUALITY:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/user/%d/quality/page/%d/size/%d", mCommId, mPageNum, mPageSize);
                break;
            case TYPE_MY_PRIVATE:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/user/%d/private/page/%d/size/%d", mCommId, mPageNum, mPageSize);
                break;
            // The headline listing ignores mCommId; e.g. stamp 5000, page 1, size 20 yields
            // .../headline/5000/page/1/size/20.
            case TYPE_HEAD_LINE:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/headline/%d/page/%d/size/%d", mTimeStamp, mPageNum, mPageSize);
                break;
            case TYPE_FIRST_ALL:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/community/%d/%d/page/%d/size/%d", mCommId, mTimeStamp, mPageNum, mPageSize);
                break;
            case TYPE_FIRST_QUALITY_PUBLIC:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/community/%d/public/quality/%d/page/%d/size/%d", mCommId, mTimeStamp, mPageNum, mPageSize);
                break;
            case TYPE_FIRST_QUALITY_PRIVATE:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/community/%d/private/quality/%d/page/%d/size/%d", mCommId, mTimeStamp, mPageNum, mPageSize);
                break;
            case TYPE_FIRST_QUALITY:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/community/%d/quality/%d/page/%d/size/%d", mCommId, mTimeStamp, mPageNum, mPageSize);
                break;
            case TYPE_FIRST_PUBLIC:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/community/%d/open/%d/page/%d/size/%d", mCommId, mTimeStamp, mPageNum, mPageSize);
                break;
            case TYPE_MY_DRAFT:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/draft/user/%d/page/%d/size/%d", mCommId, mPageNum, mPageSize);
                break;
            // An unknown type is logged and falls back to the MY_ALL URL, so a request is still
            // built and the method still returns true.
            default:
                MTLog.error(mTag, "mType param value is error");
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/user/%d/page/%d/size/%d", mCommId, mPageNum, mPageSize);
        }
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String response) {
        try {
            // Any exception from parsing is logged and turned into a false return, and mSubjects
            // then keeps whatever value it had before.
            mSubjects = JSON.parseObject(response, MTSubjects.class);
        } catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    /**
     * Only sets the log tag; type, id, page and timestamp fields are not cleared.
     */
    public boolean resetParams() {
        mTag = MTSubjectsGet.class.getSimpleName();
        return true;
    }

    /**
     * The userId argument is stored in mCommId, so with a FIRST_ type it is used as the community
     * id, and mTimeStamp keeps its last value.
     */
    public boolean sendRequest(Handler handler, int type, int userId, int pageNum, int pageSize) {
        mRespHandler = handler;
        mType = type;
        mCommId = userId;
        mPageNum = pageNum;
        mPageSize = pageSize;
        prepSendGetRequest();
        return true;
    }

    public boolean sendRequestStamp(Handler handler, int type, int id, long timeStamp, int pageSize) {
        mRespHandler = handler;
        mType = type;
        mCommId = id;
        // Page is fixed to 1 here; only the id, timestamp and page size vary between calls.
        mPageNum = 1;
        mPageSize = pageSize;
        mTimeStamp = timeStamp;
        prepSendGetRequest();
        return true;
    }
}
