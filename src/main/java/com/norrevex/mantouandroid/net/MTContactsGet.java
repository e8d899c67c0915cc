/*
 * Fetches one page of a community's contacts and parses the response into MTContacts. The two send
 * methods differ only in mType, which prepareRequestUrl reads to choose between the plain paged
 * listing and the date-descending "all" listing. Each send call sets every URL field before
 * prepSendGetRequest, so a reused instance does not build a URL from stale parameters.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTContacts;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTContactsGet extends MTProtoGetBase {
	private int		mCommunityId;
	private int		mPageNum;
	private int		mPageSize;
	private int		mType;

	public MTContacts	mContacts;

	public MTContactsGet() {
		resetParams();
	}

	@Override
	protected boolean prepareRequestUrl() {
		// Example: community 7, page 1, size 20 gives
		// ".../community/7/all/date/desc/page/1/size/20" when mType is 1 and
		// ".../community/7/page/1/size/20" otherwise.
		if (mType == 1) {
			mRequestUrl = String
					.format("http://service.app.campus.example/app_service/api/community_user/get/community/%d/all/date/desc/page/%d/size/%d",
							mCommunityId, mPageNum, mPageSize);
		}else{
			mRequestUrl = String
					.format("http://service.app.campus.example/app_service/api/community_user/get/community/%d/page/%d/size/%d",
							mCommunityId, mPageNum, mPageSize);
		}
		return true;
	}

	@Override
	protected boolean onStringGetResponse(String result) {
		boolean retval = false;

		try {
			// Any parse exception is logged and returns false, leaving mContacts at its previous
			// value.
			mContacts = JSON.parseObject(result, MTContacts.class);
			retval = true;
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		}

		return retval;
	}
	
	public boolean resetParams(){
		mTag = MTContactsGet.class.getSimpleName();
		return true;
	}

	public boolean sendRequest(Handler respHandler, int communityId,
			int pageNum, int pageSize) {
		// 0 selects the plain paged listing in prepareRequestUrl.
		mType = 0;
		mRespHandler = respHandler;
		mCommunityId = communityId;
		mPageNum = pageNum;
		mPageSize = pageSize;
		prepSendGetRequest();

		return true;
	}
	
	/*
	 * 获取最新的联系人列表
	 */
	public boolean sendRequestNewest(Handler respHandler, int communityId,
			int pageNum, int pageSize) {
		mType = 1;
		mRespHandler = respHandler;
		mCommunityId = communityId;
		mPageNum = pageNum;
		mPageSize = pageSize;
		prepSendGetRequest();

		return true;
	}
}
