/*
 * Deletes a community by id with a DELETE request and stores the returned status and message.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MTDeleteKind extends MTProtoDeleteBase {
	private int			mKindId;

	public int			mStatus;
	public String		mMessage;

	public MTDeleteKind() {
		mTag = MTDeleteKind.class.getSimpleName();
	}

	@Override
	protected boolean prepareRequestUrl() {
		// The id set by sendRequest is appended as the last path segment; id 15 gives
		// ".../community/delete/15".
		mRequestUrl = "http://service.app.campus.example/app_service/api/community/delete/"+mKindId;
		return true;
	}

	@Override
	protected boolean onJsonObjDeleteResponse(JSONObject jsonObject) {
		// Succeeds only when "status" is an integer; an absent "message" becomes "".
		boolean result = false;
		try{
			mStatus = jsonObject.getInt("status");
			mMessage = jsonObject.has("message") ? jsonObject.getString("message") : "";
			result = true;
		}catch(JSONException e){
			
		}
		return result;
	}
	
	public boolean sendRequest(Handler respHandler, int kindId) {
		mRespHandler = respHandler;
		mKindId = kindId;

		prepSendDeleteRequest();

		return true;
	}
}
