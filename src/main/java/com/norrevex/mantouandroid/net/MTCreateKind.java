/*
 * Creates a community entry by POSTing the fastjson form of an MTChildKind and reading back the
 * server's status and message. sendRequest stores the bean before prepSendPostRequest, because
 * preparePostBody serializes mChildKind.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTChildKind;

import org.json.JSONException;
import org.json.JSONObject;

public class MTCreateKind extends MTProtoPostBase {
	private MTChildKind		mChildKind;

	public int				mStatus;
	public String			mMessage;

	public MTCreateKind() {
		mTag = MTCreateKind.class.getSimpleName();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://service.app.campus.example/app_service/api/community/create";
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		// The bean's fields become the JSON keys of the body.
		mPostString = JSON.toJSONString(mChildKind);
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		// True only if "status" is an integer; an absent "message" is stored as the empty string.
		boolean result = false;
		try{
			mStatus = jsonObject.getInt("status");
			mMessage = jsonObject.has("message") ? jsonObject.getString("message") : "";
			result = true;
		}catch(JSONException e){
			
		}
		return result;
	}

	public boolean sendRequest(Handler respHandler, MTChildKind childKind) {
		mRespHandler = respHandler;
		mChildKind = childKind;
		
		prepSendPostRequest();

		return true;
	}
}
