/*
 * Fetches a page of a user's communities by GET. mType picks between two URL shapes, the created
 * list or the joined list. The string reply is parsed with fastjson into MTKindChildren.
 * sendRequest stores all six inputs before it starts the base-class GET, and prepareRequestUrl
 * reads them.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTKindChildren;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * 描述：获取已加入圈子，或经营的圈子，或创建的圈子
 */
public class MTKindsGetMy extends MTProtoGetBase {
    //type
    private int mType;
    public static final int TYPE_CREATE = 0;
    public static final int TYPE_JOIN = 1;

    //user id
    private int mUserId;

    //kind type, only used for TYPE_CREATE
    private int mKindType;

    //page number
    private int mPageNum;

    //page size
    private int mPageSize;

    public MTKindChildren mKindChildren;

    //initialization member field, notice the order of call method
    public MTKindsGetMy() {
        resetParams();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        // TYPE_CREATE uses user, kind type, page and size. For example, 5, 1, 0 and 10 give
        // '/user/5/type/1/page/0/size/10'. TYPE_JOIN leaves out the kind type. Any other mType
        // matches no case, so mRequestUrl is not assigned here, yet the method still returns true.
        switch (mType) {
            case TYPE_CREATE:
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/community/get/user/%d/type/%d/page/%d/size/%d",
                        mUserId, mKindType, mPageNum, mPageSize);
                break;
            case TYPE_JOIN:
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/community/get/join/user/%d/page/%d/size/%d",
                        mUserId, mPageNum, mPageSize);
                break;
        }
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String respString) {
        try {
            // A parse failure is logged and reported as false, and mKindChildren keeps its
            // previous value.
            mKindChildren = JSON.parseObject(respString, MTKindChildren.class);
        }
        catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    // 重设参数
    public boolean resetParams() {
        mTag = MTKindsGetMy.class.getSimpleName();
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int type, int userId, int kindType, int pageNum, int pageSize) {
        mRespHandler = respHandler;
        // kindType is stored even for TYPE_JOIN, but only the TYPE_CREATE URL reads it.
        mType = type;
        mUserId = userId;
        mKindType = kindType;
        mPageNum = pageNum;
        mPageSize = pageSize;
        prepSendGetRequest();
        return true;
    }
}
