/*
 * Sends a contact's join status and cause to the server as a PUT whose body is the fastjson
 * serialization of the MTContactStatus passed to sendRequest, then reads back a status code and
 * message. sendRequest stores the handler and bean before calling prepSendPutRequest, so
 * preparePutBody and the response hook see the current values.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTContactStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class MTContactStatusModify extends MTProtoPutBase {
	private MTContactStatus		mContactStatus;

	public int					mStatus;
	public String				mMessage;

	public MTContactStatusModify() {
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://service.app.campus.example/app_service/api/community_user/modify/join/status/cause";
		return true;
	}
	
	@Override
	protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
		// Returns true only when "status" parses as an integer; a missing "message" becomes the
		// empty string rather than null.
		boolean result = false;
		try{
			mStatus = jsonObject.getInt("status");
			mMessage = jsonObject.has("message") ? jsonObject.getString("message") : "";
			result = true;
		}catch(JSONException e){
			
		}
		return result;
	}

	@Override
	protected boolean preparePutBody() {
		// The bean's fields become the JSON keys of the body.
		mPutString = JSON.toJSONString(mContactStatus);
		return true;
	}

	public boolean sendRequest(Handler respHandler, MTContactStatus contactStatus) {
		mRespHandler = respHandler;
		mContactStatus = contactStatus;

		prepSendPutRequest();

		return true;
	}
}
