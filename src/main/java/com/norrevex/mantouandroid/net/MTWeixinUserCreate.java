/*
 * Posts an MTWeixinUser as JSON to the account service's weixin endpoint and parses the reply into
 * MTUserNet. sendRequest stores the user and handler before calling prepSendPostRequest.
 * preparePostBody then serialises the stored object with fastjson.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTUserNet;
import com.norrevex.mantouandroid.bean.MTWeixinUser;

public class MTWeixinUserCreate extends MTProtoPostBase {
    private MTWeixinUser mWeixinUser;
    private final String TAG = MTWeixinUserCreate.class.getSimpleName();

    public MTUserNet mResult;

    public MTWeixinUserCreate() {
        // mIsOldVersion is not set here, unlike the login and profile-edit requests.
        mIsReturnString = true;
        mTag = MTWeixinUserCreate.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "https://accounts.example/weixin";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostString = JSON.toJSONString(mWeixinUser);
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String response) {
        // A null parse result is failure; parse exceptions are not caught here.
        mResult = JSON.parseObject(response, MTUserNet.class);
        if (mResult == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The payload must be stored before prepSendPostRequest, because preparePostBody reads
     * mWeixinUser.
     */
    public boolean sendRequest(Handler handler, MTWeixinUser weixinUser) {
        mRespHandler = handler;
        mWeixinUser = weixinUser;
        prepSendPostRequest();
        return true;
    }
}
