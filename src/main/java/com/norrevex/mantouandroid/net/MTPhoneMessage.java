/*
 * Sends a text message to one mobile number by POST and parses the JSON reply with fastjson into
 * Result. sendRequest stores the handler, number, type and message. preparePostBody then wraps the
 * number in a one-element list, bundles it with the message and type into RequestMsg, and
 * serializes that as the body.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

// phone message verify
public class MTPhoneMessage extends MTProtoPostBase {

    public static class Result {
        public int status;
        public String message;
        public long serverTime;
    }

    /**
     * Serialized through its public fields; phone is a list, so the body carries an array even for
     * a single recipient.
     */
    public static class RequestMsg{
        public ArrayList<String> phone;
        public String message;
        public String type;
        public RequestMsg(ArrayList<String> phone, String message, String type){
            this.phone = phone;
            this.message = message;
            this.type = type;
        }
    }

    public MTPhoneMessage() {
        mIsReturnString = true;
        mTag = MTPhoneMessage.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://message.api.example/sms";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
         // E.g. mobile "123", message "hi" and type "t" produce a body holding "phone":["123"],
         // "message":"hi" and "type":"t".
         ArrayList<String> phone = new ArrayList<String>();
        phone.add(mMobile);
        RequestMsg requestMsg = new RequestMsg(phone, mMessage, mType);
        mPostString = JSON.toJSONString(requestMsg);
        return true;
    }

    @Override
    protected boolean onStringPostResponse(String response){
        mResult = JSON.parseObject(response, Result.class);
        return mResult != null;
    }

    /**
     * Arguments arrive as mobile, type, message, which differs from the RequestMsg constructor's
     * phone, message, type order.
     */
    public boolean sendRequest(Handler respHandler, String mobile, String type, String message){
        mRespHandler = respHandler;
        mMobile =  mobile;
        mType = type;
        mMessage = message;
        prepSendPostRequest();
        return true;
    }

    // result data
    public Result mResult;

    // request param
    private String mMobile;
    private String mMessage;
    private String mType;
}
