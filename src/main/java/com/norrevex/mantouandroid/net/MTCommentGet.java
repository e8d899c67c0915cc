/*
 * Loads one comment by id with a GET request and parses the reply into the nested MTResult, whose
 * status, message and MTComment data mirror the JSON envelope. sendRequest sets the id used in the
 * URL before the request starts.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTComment;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTCommentGet extends MTProtoGetBase {

	public MTResult mResult;
	
	private int mId;

	public MTCommentGet() {
		resetParams();
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://backend.example/app_service/api/comment/get/" + mId;
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean isSuccessful = false;

        try {
        	mResult = JSON.parseObject(result, MTResult.class);
            isSuccessful = true;
        } catch (Exception e) {
            MTLog.printExceptionStackTrace(e);
        }

        return isSuccessful;
	}

	/**
	 * fastjson fills these fields only by matching their names to the reply's JSON keys; data is
	 * the comment itself.
	 */
	public static class MTResult {
		public int status;
        public String message;
		public MTComment data;
	}

	public boolean resetParams() {
		mTag = MTCommentGet.class.getSimpleName();
		return true;
	}
	
	public boolean sendRequest(Handler respHandler, int id){
		mRespHandler = respHandler;
		mId = id;
		prepSendGetRequest();
		return true;
	}

}
