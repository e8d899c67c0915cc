/*
 * Deletes a subject by id through the DELETE base and, when the server answers with status 1,
 * broadcasts the deleted id to the app. sendRequest stores the handler and id, the parent builds
 * the URL from mId, and onJsonObjDeleteResponse parses status and message into public fields.
 */
package com.norrevex.mantouandroid.net;

import android.content.Intent;
import android.os.Handler;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.config.MTConsts;

import org.json.JSONException;
import org.json.JSONObject;

public class MTSubjectDelete extends MTProtoDeleteBase {

    public int mStatus;
    public String mMessage;
    private int mId;


    public MTSubjectDelete() {
        super();
        this.mTag = MTSubjectDelete.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "https://service.app.example/app_service/api/subject/delete/"+ mId;
        return true;
    }

    @Override
    protected boolean onJsonObjDeleteResponse(JSONObject json_obj) {
        boolean ret = true;

        try {
            // status is required; if it is missing, the hook returns false and message 7 is sent.
            mStatus = json_obj.getInt("status");
            mMessage = json_obj.has("message") ? json_obj.getString("message") : "";

            // The broadcast is sent inside the hook, so receivers hear of the deletion before the
            // handler gets MSG_RESP_OK; any other status still counts as success for the handler.
            if (mStatus == 1) {
                sendBroadcastSubjectDelete(mId);
            }
        }
        catch (JSONException e) {
            ret = false;
        }

        return ret;
    }

    private void sendBroadcastSubjectDelete(int subject_id){
        Intent intent = new Intent(MTConsts.ACTION_SUBJECT_DELETE);
        intent.putExtra(MTConsts.CODE_SUBJECT_ID, subject_id);

        MTApplication.getMtContext().sendBroadcast(intent);
    }

    public boolean sendRequest(Handler respHandler, int id) {
        mRespHandler = respHandler;
        mId = id;

        prepSendDeleteRequest();

        return true;
    }
}
