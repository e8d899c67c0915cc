/*
 * Updates a member's custom field by PUTting the fastjson form of the MTField given to sendRequest
 * and reading back a status and message. The bean is stored before prepSendPutRequest so that
 * preparePutBody serializes it.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTField;

import org.json.JSONException;
import org.json.JSONObject;

public class MTFieldModify extends MTProtoPutBase {
	private MTField			mField;

	public int				mStatus;
	public String			mMessage;

	public MTFieldModify() {
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://service.app.campus.example/app_service/api/community_user/modify/custom/field";
		return true;
	}

	@Override
	protected boolean onJsonObjPutResponse(JSONObject jsonObject) {
		// True only when "status" parses as an integer; a missing "message" is kept as "".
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

	@Override
	protected boolean preparePutBody() {
		mPutString = JSON.toJSONString(mField);
		return true;
	}

	public boolean sendRequest(Handler respHandler, MTField field) {
		mRespHandler = respHandler;
		mField = field;

		prepSendPutRequest();

		return true;
	}
}
