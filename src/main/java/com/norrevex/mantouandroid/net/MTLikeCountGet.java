/*
 * Fetches a like count by GET. mType picks a total for one user or a count for one object as seen
 * by one user. The string reply is parsed with fastjson into mStatus, mMessage and the integer
 * mData. sendRequest stores the type, object type, object id and user id before it starts the
 * base-class GET.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * 描述：获取喜欢数量
 */
public class MTLikeCountGet extends MTProtoGetBase {
    private int mType;

    /**
     * 获取喜欢我的总数量
     *
     * 获取某个用户对当前内容喜欢状态
     */
    public static final int TYPE_LIKE_ME_COUNT = 2;
    public static final int TYPE_LIKE_OBJECT = 4;

    private int mObjectType;
    private int mObjectId;

    //user id or publish id
    private int mUserId;

    /**
     * status
     * 1 成功
     */
    public int mStatus;

    public int mData;

    //message
    public String mMessage;

    //initialization member field, notice the order of call method
    public MTLikeCountGet() {
        resetParams();
    }

    //this is child field value
    @Override
    protected boolean prepareRequestUrl() {
        switch (mType){
            /**
             * 获取喜欢我的总数量
             */
            case TYPE_LIKE_ME_COUNT:
                // Only mUserId is used here, so the object type and id passed to sendRequest are
                // ignored for this type.
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/get/my/total/%d", mUserId);
                break;
            /**
             * 获取某个用户对当前内容喜欢状态
             *
             */
            case TYPE_LIKE_OBJECT:
                // The path holds object type, object id and user id in that order. For example, 1,
                // 88 and 5 give '/object/total/1/88/5'.
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/get/object/total/%d/%d/%d",  mObjectType,mObjectId, mUserId);
                break;

            // An unknown mType is logged under mTag and then built the same way as
            // TYPE_LIKE_OBJECT, so a request is still sent.
            default:
                MTLog.error(mTag, "mType value error");
                mRequestUrl = String.format("http://service.app-backend.example/app_service/api/like/get/object/total/%d/%d/%d", mObjectType,mObjectId, mUserId);
                break;
        }

        return true;
    }

    @Override
    protected boolean onStringGetResponse(String respString) {
        try {
            JSONObject obj = JSON.parseObject(respString);
            mStatus = obj.getIntValue("status");
            mMessage = obj.containsKey("message") ? obj.getString("message") : "";
            // An absent 'data' leaves mData at 0, the same value as a real count of zero, so
            // mStatus has to be checked to tell them apart. Any parse exception is logged and
            // reported as false.
            mData = obj.containsKey("data") ? obj.getIntValue("data") : 0;
        }
        catch (Exception ex) {
            MTLog.printExceptionStackTrace(ex);
            return false;
        }
        return true;
    }

    // 重设参数
    public boolean resetParams() {
        mTag = MTLikeCountGet.class.getSimpleName();
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, int type, int objectType, int objectId, int userId) {
        mRespHandler = respHandler;
        // All four values are set before prepSendGetRequest, because prepareRequestUrl reads them.
        mType = type;
        mObjectType = objectType;
        mObjectId = objectId;
        mUserId = userId;
        prepSendGetRequest();
        return true;
    }
}
