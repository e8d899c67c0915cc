/*
 * Fetches the text of one subject or comment by id over GET and parses the reply into an
 * MTTextTypeNet. sendRequest stores the id and type before calling prepSendGetRequest.
 * prepareRequestUrl then picks the subject or the comment path from the type.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTTextTypeNet;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTTextTypeGet extends MTProtoGetBase {
    public static final int TYPE_SUBJECT = 0;
    public static final int TYPE_COMMENT = 1;

    private int mId;
    private int mType;

    public MTTextTypeNet mResult;

    public MTTextTypeGet() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        switch (mType) {
            // Any type other than TYPE_COMMENT, including unknown values, gets the subject URL.
            case TYPE_SUBJECT:
            default:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/get/text/%d", mId);
                break;
            case TYPE_COMMENT:
                mRequestUrl = String.format("http://api.example/app_service/api/comment/get/text/%d", mId);
                break;
        }
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String response) {
        try {
            // On a parse exception the error is logged, false is returned and mResult keeps its
            // old value.
            mResult = JSON.parseObject(response, MTTextTypeNet.class);
        } catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    public boolean resetParams() {
        mTag = MTTextTypeGet.class.getSimpleName();
        return true;
    }

    /**
     * Defaults the type to TYPE_SUBJECT.
     */
    public boolean sendRequest(Handler handler, int id) {
        return sendRequest(handler, id, TYPE_SUBJECT);
    }

    public boolean sendRequest(Handler handler, int id, int type) {
        mRespHandler = handler;
        mId = id;
        mType = type;
        prepSendGetRequest();
        return true;
    }
}
