/*
 * Saves changes to a subject by PUTting the MTSubject serialized with fastjson, and tells the app
 * about the change by broadcast. sendRequest stores the handler and subject, and the PUT base
 * calls prepareRequestUrl, then preparePutBody, and later onJsonObjPutResponse, which reads status
 * and message. This class has no constructor of its own, so the request tag stays the one set by
 * the parent.
 */
package com.norrevex.mantouandroid.net;

import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.bean.MTSubject;
import com.norrevex.mantouandroid.config.MTConsts;

import org.json.JSONException;
import org.json.JSONObject;

public class MTSubjectModify extends MTProtoPutBase {

    private MTSubject mSubject;
    public int mStatus;
    public String mMessage;


    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "https://service.app.example/app_service/api/subject/modify";
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject json_obj) {
        boolean ret = true;

        try {
            mStatus = json_obj.getInt("status");
            mMessage = json_obj.has("message") ? json_obj.getString("message") : "";

            // The broadcast needs both a server status of 1 and a subject status of 1. It reads
            // mSubject when the reply arrives, so a later sendRequest made before that reply
            // changes what is broadcast.
            if (mStatus == 1 && mSubject.status == 1){
                sendBroadcastSubjectModify(mSubject.id);
            }
        }
        catch (JSONException e) {
            ret = false;
        }

        return ret;
    }

    @Override
    protected boolean preparePutBody() {
        mPutString = JSON.toJSONString(mSubject);
        return true;
    }

    public boolean sendRequest(Handler respHandler, MTSubject subject) {
        mRespHandler = respHandler;
        mSubject = subject;

        prepSendPutRequest();

        return true;
    }

    private void sendBroadcastSubjectModify(int subject_id){
        Intent intent = new Intent(MTConsts.ACTION_SUBJECT_MODIFY);

        intent.putExtra(MTConsts.CODE_SUBJECT_ID, subject_id);
        intent.putExtra(MTConsts.CODE_RESULT, mSubject.subject);
        intent.putExtra(MTConsts.CODE_RESULT_SECOND, mSubject.sintro);
        intent.putExtra(MTConsts.CODE_RESULT_FOURTH, mSubject.status);
        intent.putExtra(MTConsts.CODE_RESULT_THIRD, mSubject.coverImage);

        MTApplication.getMtContext().sendBroadcast(intent);
    }
}
