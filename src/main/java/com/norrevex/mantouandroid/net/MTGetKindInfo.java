/*
 * Fetches details of one community by id and parses them into MTKindInfo; sendRequest stores the
 * id that prepareRequestUrl appends to the path before the GET starts.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTKindInfo;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTGetKindInfo extends MTProtoGetBase {
	private int					mKindId;

	public MTKindInfo			mKindInfo;

	public MTGetKindInfo() {
		resetParams();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		// Id 9 gives ".../community/get/9".
		mRequestUrl = "http://service.app.campus.example/app_service/api/community/get/"+mKindId;
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			// Parse failures are logged and return false without touching mKindInfo.
			mKindInfo = JSON.parseObject(result,MTKindInfo.class);
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}

		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTGetKindInfo.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler, int kindId) {
		mRespHandler = respHandler;
		mKindId = kindId;
		prepSendGetRequest();

		return true;
	}
}
