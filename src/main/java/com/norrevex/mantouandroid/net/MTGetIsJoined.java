/*
 * Asks the server whether a user has joined a community and keeps the status, message and data
 * value it returns. sendRequest records both ids, which prepareRequestUrl formats into the path,
 * before starting the GET.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTGetIsJoined extends MTProtoGetBase {
	private int							mCommunityId;
	private int							mUserId;

	public int							mStatus;
	public String						mMessage;
	/**
	 * Before any parsed response this reads -1, unlike the 0 stored when a response lacks "data".
	 */
	public int							mData = -1;

	public MTGetIsJoined() {
		resetParams();
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = String
				.format("http://service.app.campus.example/app_service/api/community/check/join/community/%d/user/%d",
						mCommunityId, mUserId);
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			JSONObject jsonObject = JSON.parseObject(result);
			// fastjson's getIntValue yields 0 for a missing "status" instead of throwing, so false
			// comes only from a body that fails to parse or holds non-numeric values.
			mStatus = jsonObject.getIntValue("status");
			mMessage = jsonObject.containsKey("message") ? jsonObject
					.getString("message") : "";
			mData = jsonObject.containsKey("data") ? jsonObject.getIntValue("data")
					: 0;
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}
		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTGetIsJoined.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler, int communityId, int userId) {
		mRespHandler = respHandler;
		mCommunityId = communityId;
		mUserId = userId;
		prepSendGetRequest();

		return true;
	}
}
