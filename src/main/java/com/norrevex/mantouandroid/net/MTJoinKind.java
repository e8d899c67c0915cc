/*
 * Asks to join a community. A POST body of communityId and userId is serialized from MTUseridKind,
 * and the string reply is parsed into MTResult. MTResult carries a status, a message and a
 * Conditions object: the pay, pay_total, auto_audit and custom-data fields with their list of
 * MTField entries. sendRequest stores the ids and then starts the base-class POST.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTField;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;

/**
 * 描述：加入圈子
 */
public class MTJoinKind extends MTProtoPostBase {
    private MTUseridKind mUseridKind;
    public static class MTUseridKind{
        public int userId;
        public int communityId;
        public MTUseridKind(int communityId, int userId){
            this.communityId = communityId;
            this.userId = userId;
        }
    }

    public static class MTResult{
        public int status;
        public String message;
        public Conditions data;
    }

    /**
     * The constructor creates an empty list, so custom_data_fields stays empty rather than null
     * when a reply omits it.
     */
    public static class Conditions {
        public boolean pay;
        public int pay_total;
        public boolean auto_audit;
        public boolean custom_data;
        public ArrayList<MTField> custom_data_fields;
        public Conditions() {
            this.custom_data_fields = new ArrayList<MTField>();
        }
    }

    public MTResult mResult;

    //initialization member field, notice the order of call method
    public MTJoinKind() {
        mTag = MTJoinKind.class.getSimpleName();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://service.app-backend.example/app_service/api/community/join/community";
        // This flag is set during URL preparation and routes the reply to onStringPostResponse as
        // raw text instead of a JSON object.
        mIsReturnString = true;
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        // fastjson writes the public fields of MTUseridKind. Ids 3 and 7 give an object with
        // communityId 3 and userId 7.
        mPostString = JSON.toJSONString(mUseridKind);
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String respString) {
        try {
            // A reply that fails to parse is logged and reported as false, and mResult keeps its
            // previous value. If the reply has no 'data', mResult.data is null.
            mResult = JSON.parseObject(respString, MTResult.class);
        }
        catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, MTUseridKind ids) {
        mRespHandler = respHandler;
        mUseridKind = ids;
        prepSendPostRequest();
        return true;
    }
}
