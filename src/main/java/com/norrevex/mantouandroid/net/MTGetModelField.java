/*
 * Fetches a community's custom data template fields and maps the response onto the nested MTResult
 * and MTFieldModel classes. sendRequest sets the community id, which prepareRequestUrl appends to
 * the path, before the GET starts.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;

public class MTGetModelField extends MTProtoGetBase {
	private int					mCommunityId;

	public MTResult				mResult;

	public MTGetModelField() {
		resetParams();
	}
	
	/**
	 * Public fields named like the response keys let fastjson fill status, message and the data
	 * list directly.
	 */
	public static class MTResult {
		public int				status;
		public String			message;
		public ArrayList<MTFieldModel>	data;
	}
	
	/**
	 * One template entry inside the data list.
	 */
	public static class MTFieldModel {
		public int id;
		public int communityId;
		public String customField;
		public int status;
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://service.app.campus.example/app_service/api/community/get/custom/data/template/"+mCommunityId;
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			// On a parse exception the error is logged and false is returned, keeping the previous
			// mResult.
			mResult = JSON.parseObject(result, MTResult.class);
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}

		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTGetModelField.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler, int communityId) {
		mRespHandler = respHandler;
		mCommunityId = communityId;
		prepSendGetRequest();

		return true;
	}
}
