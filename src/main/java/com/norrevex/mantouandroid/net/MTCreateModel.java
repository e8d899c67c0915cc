/*
 * Creates a custom data template for a community by POSTing the serialized MTCommunity given to
 * sendRequest, then records the returned status and message. The bean is stored before
 * prepSendPostRequest, so preparePostBody serializes the current one.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTCommunity;

import org.json.JSONException;
import org.json.JSONObject;

public class MTCreateModel extends MTProtoPostBase {
	private MTCommunity		mCommunity;

	public int				mStatus;
	public String			mMessage;

	public MTCreateModel() {
		mTag = MTCreateModel.class.getSimpleName();
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://service.app.campus.example/app_service/api/community/create/custom/data/template";
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		mPostString = JSON.toJSONString(mCommunity);
		return true;
	}

	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		// Returns false when "status" is absent or not an integer, and mStatus and mMessage then
		// keep their earlier values; a missing "message" alone just yields "".
		boolean result = false;
		try {
			mStatus = jsonObject.getInt("status");
			mMessage = jsonObject.has("message") ? jsonObject
					.getString("message") : "";
			result = true;
		} catch (JSONException e) {

		}
		return result;
	}

	public boolean sendRequest(Handler respHandler, MTCommunity community) {
		mRespHandler = respHandler;
		mCommunity = community;

		prepSendPostRequest();

		return true;
	}
}
