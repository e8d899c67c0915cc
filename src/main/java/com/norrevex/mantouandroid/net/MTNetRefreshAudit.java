/*
 * Fetches the first page of ten assistant entries for a community and user with a GET, and accepts
 * any response body without parsing it. sendRequest stores the handler and ids before
 * prepSendGetRequest so that prepareRequestUrl reads the current values.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

public class MTNetRefreshAudit extends MTProtoGetBase {

	public MTNetRefreshAudit() {
		resetParams();
	}

	@Override
	protected boolean prepareRequestUrl() {
		// Community id then user id fill the two %d slots, e.g. 3 and 42 give
		// .../assistant/3/user/42/page/1/size/10.
		mRequestUrl = String.format(
				"http://service.app.example/app_service/api/my/get/assistant/%d/user/%d/page/1/size/10",
				mCommunityId, mUserId);
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String response) {
		return true;
	}

	public boolean resetParams() {
		mTag = MTNetRefreshAudit.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler,int communityId,int userId) {
		mRespHandler = respHandler;
		this.mCommunityId = communityId;
		this.mUserId = userId;
		prepSendGetRequest();
		return true;
	}


	private int mCommunityId;
	private int mUserId;

}
