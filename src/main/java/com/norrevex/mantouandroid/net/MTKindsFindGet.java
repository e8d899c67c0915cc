/*
 * Fetches one page of the discovery list by GET, with the page number and size in the URL path.
 * The string reply is parsed with fastjson into an MTKindsFind object. sendRequest stores both
 * values and the handler before it starts the base-class GET.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTKindsFind;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * 描述：发现模块
 */
public class MTKindsFindGet extends MTProtoGetBase {
    //page number
    private int mPageNum;
    //page size
    private int mPageSize;

    public MTKindsFind mKindsFind;

    //initialization member field, notice the order of call method
    public MTKindsFindGet() {
        resetParams();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        // Page 2 with size 20 ends the URL with '/page/2/size/20'. The values are sent exactly as
        // given, with no range check.
        mRequestUrl = String.format("http://service.app-backend.example/app_service/api/community/get/discovery/page/%d/size/%d", mPageNum, mPageSize);
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String respString) {
        try {
            // On a parse failure the exception is logged and false is returned, and mKindsFind
            // keeps its previous value.
            mKindsFind = JSON.parseObject(respString, MTKindsFind.class);
        }
        catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    // 重设参数
    public boolean resetParams() {
        mTag = MTKindsFindGet.class.getSimpleName();
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int pageNum, int pageSize) {
        mRespHandler = respHandler;
        // Both values are set before prepSendGetRequest, because prepareRequestUrl reads them.
        mPageNum = pageNum;
        mPageSize = pageSize;
        prepSendGetRequest();
        return true;
    }
}
