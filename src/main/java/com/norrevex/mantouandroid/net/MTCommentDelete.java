/*
 * Deletes a comment by id with a DELETE request and reads status and message from the JSON object
 * reply. sendRequest sets the id that prepareRequestUrl appends, so id 42 gives
 * .../comment/delete/42.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MTCommentDelete extends MTProtoDeleteBase {
	
	public int mStatus;
	public String mMessage;

	private int mId;
	
	public MTCommentDelete() {
		mTag = MTCommentDelete.class.getSimpleName();
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://backend.example/app_service/api/comment/delete/" + mId;
		return true;
	}

	@Override
	protected boolean onJsonObjDeleteResponse(JSONObject jsonObject) {
		boolean isSuccessful = false;

        try {
        	// A missing or non-numeric status throws JSONException and the call reports false; a
        	// missing message becomes an empty string.
        	mStatus = jsonObject.getInt("status");
        	if (jsonObject.has("message")) {
				mMessage = jsonObject.getString("message");
			} else {
				mMessage = "";
			}
            isSuccessful = true;
        } catch (JSONException e) {
        }

        return isSuccessful;
	}
	
	public boolean sendRequest(Handler respHandler, int id){
		mRespHandler = respHandler;
		mId = id;
		prepSendDeleteRequest();
		return true;
	}

}
