/*
 * Creates a subject by POSTing the given MTSubject serialized with fastjson, and reads the new id
 * and creation time from the reply. sendRequest stores the handler and subject and starts the
 * parent's send path. That path calls preparePostBody to serialize the subject and later
 * onJsonObjPostResponse to fill the public fields.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTSubject;

import org.json.JSONException;
import org.json.JSONObject;

public class MTSubjectCreate extends MTProtoPostBase {

    public int mStatus;
    public String mMessage;
    public int mSubjectId;
    public long mCreateTime;
    private MTSubject mSubject;

    public MTSubjectCreate() {
        super();
        this.mTag = MTSubjectCreate.class.getSimpleName();
    }


    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "https://service.app.example/app_service/api/subject/create";
        return true;
    }

    @Override
    protected boolean preparePostBody() {
        mPostString = JSON.toJSONString(mSubject);
        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        boolean ret = true;

        try {
            mStatus = json_obj.getInt("status");
            mMessage = json_obj.has("message") ? json_obj.getString("message") : "";

            // status is required while message and data are optional; a missing data object leaves
            // mSubjectId and mCreateTime as they were, whereas a data object without id or
            // createDate sets that field to 0.
            JSONObject data = json_obj.has("data") ? json_obj.getJSONObject("data") : null;

            if (data!= null) {
                mSubjectId = data.has("id") ? data.getInt("id") : 0;
                mCreateTime = data.has("createDate") ? data.getLong("createDate") : 0;
            }
        }
        catch (JSONException e) {
            ret = false;
        }

        return ret;
    }

    public boolean sendRequest(Handler respHandler, MTSubject subject) {
        mRespHandler = respHandler;
        mSubject = subject;

        prepSendPostRequest();

        return true;
    }

}
