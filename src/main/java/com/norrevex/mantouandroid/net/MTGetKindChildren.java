/*
 * Fetches one page of a community's child communities and parses it into MTKindChildren.
 * sendRequest sets the parent id, page number and size before prepSendGetRequest, and
 * prepareRequestUrl reads all three.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTKindChildren;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTGetKindChildren extends MTProtoGetBase {
	private int						mKindId;
	private int						mPageNum;
	private int						mPageSize;

	public MTKindChildren			mKindChildren;

	public MTGetKindChildren() {
		resetParams();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		// Parent 5, page 1, size 20 gives ".../community/get/5/child/page/1/size/20".
		mRequestUrl = String
				.format("http://service.app.campus.example/app_service/api/community/get/%d/child/page/%d/size/%d",
						mKindId, mPageNum, mPageSize);
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			// A parse exception is logged and yields false, leaving the previous mKindChildren in
			// place.
			mKindChildren = JSON.parseObject(result, MTKindChildren.class);
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}

		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTGetKindChildren.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler, int kindId, int pageNum,
			int pageSize) {
		mRespHandler = respHandler;
		mKindId = kindId;
		mPageNum = pageNum;
		mPageSize = pageSize;
		prepSendGetRequest();

		return true;
	}
}
