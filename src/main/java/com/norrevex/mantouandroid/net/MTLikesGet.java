/*
 * Fetches a page of likes by GET. mType picks either the likes aimed at one user or the likes of
 * one object, and the ids, page and size come in as a variable int list whose positions fill the
 * URL. The string reply is parsed by fastjson into MTLikes. sendRequest stores the type and the
 * list before it starts the base-class GET.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.bean.MTLikes;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 *
 * 描述：获取喜欢列表
 */
public class MTLikesGet extends MTProtoGetBase{
    /**
     * This holds the exact array passed to sendRequest, with no copy. Its positions are read by
     * index in prepareRequestUrl.
     */
    private int[] mIds;

    /**
     * 获取喜欢我的列表
     * 获取某个内容被喜欢列表
     */
    public static final int TYPE_LIKE_ME= 2;
    public static final int TYPE_LIKE_OBJECT = 4;
    private int mType;

    public MTLikes mLikes;



    //initialization member field, notice the order of call method
    public MTLikesGet() {
        resetParams();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        switch (mType){
            /**
             * 获取喜欢我的列表
             */
            case TYPE_LIKE_ME:
                // This type needs at least three values. For example, (5, 1, 20) gives
                // '/my/5/page/1/size/20'. Fewer values throw ArrayIndexOutOfBoundsException, and
                // extra values are ignored.
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/get/my/%d/page/%d/size/%d", mIds[0],mIds[1],mIds[2]);
                break;
            /**
             * 获取某个内容被喜欢列表
             */
            case TYPE_LIKE_OBJECT:
                // This type needs at least four values. For example, (2, 300, 1, 20) gives
                // '/object/2/300/page/1/size/20'.
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/get/object/%d/%d/page/%d/size/%d", mIds[0],mIds[1],mIds[2],mIds[3]);
                break;

            // An unknown mType is logged and then handled like TYPE_LIKE_ME, so it also needs at
            // least three values.
            default:
                MTLog.error(mTag, "mType param value is error");
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/get/my/%d/page/%d/size/%d", mIds[0],mIds[1],mIds[2]);
                break;
        }
        return true;
    }

    @Override
    protected boolean onStringGetResponse(String respString) {
        try {
            // A parse failure is logged and reported as false, and mLikes keeps its previous
            // value.
            mLikes = JSON.parseObject(respString, MTLikes.class);
        }
        catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    // 重设参数
    public boolean resetParams() {
        mTag = MTLikesGet.class.getSimpleName();
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int type, int ...params) {
        mRespHandler = respHandler;
        mType = type;
        mIds = params;
        prepSendGetRequest();
        return true;
    }
}
