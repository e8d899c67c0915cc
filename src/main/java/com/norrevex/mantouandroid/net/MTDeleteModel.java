/*
 * Deletes a custom data template by id through a DELETE request, keeping the server's status and
 * message.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MTDeleteModel extends MTProtoDeleteBase {
	private int			mId;

	public int			mStatus;
	public String		mMessage;

	public MTDeleteModel() {
		mTag = MTDeleteModel.class.getSimpleName();
	}

	@Override
	protected boolean prepareRequestUrl() {
		// mId is set by sendRequest before prepSendDeleteRequest; id 3 gives
		// ".../custom/data/template/3".
		mRequestUrl = "http://service.app.campus.example/app_service/api/community/delete/custom/data/template/"+mId;
		return true;
	}

	@Override
	protected boolean onJsonObjDeleteResponse(JSONObject jsonObject) {
		// False when "status" is missing or not an integer; a missing "message" becomes "".
		boolean result = false;
		try{
			mStatus = jsonObject.getInt("status");
			mMessage = jsonObject.has("message") ? jsonObject.getString("message") : "";
			result = true;
		}catch(JSONException e){
			
		}
		return result;
	}
	
	public boolean sendRequest(Handler respHandler, int id) {
		mRespHandler = respHandler;
		mId = id;

		prepSendDeleteRequest();

		return true;
	}
}
