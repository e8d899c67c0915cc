/*
 * Creates a comment by POSTing the MTComment given to sendRequest as JSON, then reads the reply
 * into an MTCommentNet and copies its status and message into public fields. The comment is stored
 * before the post starts because preparePostBody serializes it.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTComment;
import com.norrevex.mantouandroid.bean.MTCommentNet;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCommentCreate extends MTProtoPostBase {
	
	public MTCommentNet mResult;
	public	int mStatus;
	public	String mMessage;
	
	private MTComment mComment;

	public MTCommentCreate() {
		mTag = MTCommentCreate.class.getSimpleName();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://backend.example/app_service/api/comment/create";
		mIsReturnString = true;
		return true;
	}
	
	@Override
	protected boolean preparePostBody() {
		mPostString = JSON.toJSONString(mComment);
		return true;
	}
	
	@Override
	protected boolean onStringPostResponse(String response) {
		boolean isSuccessful = false;
		
		try {
			mResult = JSON.parseObject(response, MTCommentNet.class);
			// If the parse yields null, reading status throws and the catch returns false; mStatus
			// holds the server's own status code, separate from the parse result returned here.
			mStatus = mResult.status;
			mMessage = mResult.message;
			isSuccessful = true;
		} catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
	}

	public boolean sendRequest(Handler respHandler, MTComment comment) {
		mRespHandler = respHandler;
		mComment = comment;
		prepSendPostRequest();
		return true;
	}

	
	

}
