/*
 * Fetches the home page headline banners and parses them into MTHomeBanners; sendRequest takes
 * only a handler because the URL is fixed.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTHomeBanners;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTHomeBannerGet extends MTProtoGetBase {
	public MTHomeBanners			mBanners;

	public MTHomeBannerGet() {
		resetParams();
	}
	
	@Override
	protected boolean prepareRequestUrl() {
		// Page and size are fixed at 1 and 10 in the path; no parameter changes them.
		mRequestUrl = "http://service.app.campus.example/app_service/api/index/banner/get/headline/page/1/size/10";
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			// A parse failure is logged and returns false, keeping the previous mBanners.
			mBanners = JSON.parseObject(result, MTHomeBanners.class);
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}

		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTHomeBannerGet.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler) {
		mRespHandler = respHandler;
		prepSendGetRequest();

		return true;
	}

}
