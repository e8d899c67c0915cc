/*
 * Fetches a page of top-level communities and parses it into MTKindChildren. sendRequest stores
 * the page number and size that prepareRequestUrl formats into the path, then starts the GET.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTKindChildren;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTGetFirstKinds extends MTProtoGetBase {
	private int						mPageNum;
	private int						mPageSize;

	public MTKindChildren			mKindChildren;

	public MTGetFirstKinds() {
		resetParams();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		// Page 2 with size 10 gives ".../get/first/page/2/size/10".
		mRequestUrl = String
				.format("http://service.app.campus.example/app_service/api/community/get/first/page/%d/size/%d",
						mPageNum, mPageSize);
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			// Parse errors are logged and return false; mKindChildren then keeps its earlier
			// value.
			mKindChildren = JSON
					.parseObject(result, MTKindChildren.class);
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}

		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTGetFirstKinds.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler, int pageNum, int pageSize) {
		mRespHandler = respHandler;
		mPageNum = pageNum;
		mPageSize = pageSize;
		prepSendGetRequest();

		return true;
	}
}
