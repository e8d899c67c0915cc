/*
 * Requests article statistics for one user and parses the body into mPageMeCount. sendRequest
 * records the user id that prepareRequestUrl formats into the path, then starts the GET.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTPageMeCount;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCountPageMeGet extends MTProtoGetBase {
	private int		mUserId;

	public MTPageMeCount	mPageMeCount;

	public MTCountPageMeGet() {
		resetParams();
	}

	@Override
	protected boolean prepareRequestUrl() {
		// User id 42 yields ".../article/user/42".
		mRequestUrl = String
				.format("http://service.app.campus.example/app_service/api/my/statistics/community/article/user/%d",
						mUserId);
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			// On a parse failure the exception is logged, false is returned and the previous
			// mPageMeCount is kept.
			mPageMeCount = JSON.parseObject(result, MTPageMeCount.class);
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}

		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTCountPageMeGet.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler, int userId) {
		mRespHandler = respHandler;
		mUserId = userId;
		prepSendGetRequest();

		return true;
	}
}
