/*
 * Loads one user's account record by numeric id over GET and parses it into MTUserNet. sendRequest
 * stores the id and handler before calling prepSendGetRequest, and the URL is just the id appended
 * to the user path.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTUserNet;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTUserInfoGet extends MTProtoGetBase {
    private int mId;

    public MTUserNet mResult;

    public MTUserInfoGet() {
        resetParams();
    }

    @Override
    protected boolean prepareRequestUrl() {
        // e.g. id 15 gives .../user/15.
        mRequestUrl = "http://accounts.example/user/" + mId;
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String response) {
        try {
            // Parse exceptions are logged and give false, leaving mResult unchanged.
            mResult = JSON.parseObject(response, MTUserNet.class);
        } catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    public boolean resetParams() {
        mTag = MTUserInfoGet.class.getSimpleName();
        return true;
    }

    public boolean sendRequest(Handler handler, int id) {
        mRespHandler = handler;
        mId = id;
        prepSendGetRequest();
        return true;
    }
}
