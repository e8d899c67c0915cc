/*
 * Posts a user's profile as JSON to the account service and reads the reply into an MTOldResult.
 * sendRequest stores the MTUserInfo and then calls prepSendPostRequest. preparePostBody serialises
 * that stored object with fastjson.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTOldResult;
import com.norrevex.mantouandroid.bean.MTUserInfo;

public class MTUserInfoEdit extends MTProtoPostBase {
    private MTUserInfo mUser;
    public MTOldResult mResult;

    public MTUserInfoEdit() {
        // Base-class flags are set once per instance, before any request is sent.
        mIsOldVersion = true;
        mIsReturnString = true;
        mTag = MTUserInfoEdit.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "https://accounts.example/user/updateUserInfo";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostString = JSON.toJSONString(mUser);
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String response) {
        // Only a null parse result counts as failure; this call is not wrapped in a try block,
        // unlike the GET requests above.
        mResult = JSON.parseObject(response, MTOldResult.class);
        if (mResult == null) {
            return false;
        }
        return true;
    }

    public boolean sendRequest(Handler handler, MTUserInfo user) {
        mRespHandler = handler;
        mUser = user;
        prepSendPostRequest();
        return true;
    }
}
