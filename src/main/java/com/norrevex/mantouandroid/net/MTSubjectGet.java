/*
 * Fetches one subject by id for the configured user and maps the whole reply onto MTResult with
 * fastjson. sendRequest stores the handler and id, the GET base builds the URL and sends the
 * request, and onStringGetResponse fills mResult.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTSubjectGet extends MTProtoGetBase {

    public MTResult mResult;
    private int mId;

    public static class MTResult {
        public int status;
        public String message;
        public MTSubject data;
    }

    public MTSubjectGet() {
        super();
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = String.format("https://service.app.example/app_service/api/subject/get/%d/%d", mId, MTConfig.getUserId());
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String string) {
        boolean ret;

        try {
            // Any exception while mapping is logged and reported as a parse error, and mResult
            // then keeps its earlier value.
            mResult = JSON.parseObject(string, MTResult.class);
            ret = true;
        }
        catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
            ret = false;
        }

        return ret;
    }

    /**
     * Only resets the tag; the constructor calls it after the parent has set its own tag.
     */
    public boolean resetParams() {
        this.mTag = MTSubjectGet.class.getSimpleName();
        return true;
    }

    public boolean sendRequest(Handler respHandler, int id) {
        mRespHandler = respHandler;
        mId = id;

        prepSendGetRequest();

        return true;
    }
}
