/*
 * Asks the backend for Android update info with a fixed-URL GET and parses the reply into an
 * MTAppUpdate in mResult. sendRequest only records the handler before starting the request, since
 * the URL takes no parameters.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTAppUpdate;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCheckUpdate extends MTProtoGetBase {

    public MTAppUpdate mResult;

    public MTCheckUpdate() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://backend.example/app_service/api/android/check/update";
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String result) {
        boolean isSuccessful = false;

        try {
            // An empty body, or one containing an HTML 404 title, is treated as failure without
            // parsing, which leaves mResult as it was.
            if (!TextUtils.isEmpty(result) && !result.contains("<title>404")) {
                mResult = JSON.parseObject(result, MTAppUpdate.class);
                isSuccessful = true;
            }
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
    }

    public boolean resetParams() {
        mTag = MTCheckUpdate.class.getSimpleName();
        return true;
    }

    public boolean sendRequest(Handler respHandler) {
        mRespHandler = respHandler;
        prepSendGetRequest();
        return true;
    }
}
