/*
 * Sends a PUT that sets or clears one flag on a subject (quality, open, headline or recommend),
 * chosen by a type constant. sendRequest stores the handler, type and id and then calls
 * prepSendPutRequest, so prepareRequestUrl reads those fields when it builds the URL.
 * onJsonObjPutResponse copies status and message from the JSON reply into public fields for the
 * caller to read.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.norrevex.mantouandroid.config.MTConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MTSubjectSet extends MTProtoPutBase {
    /**
     * Type codes passed to sendRequest; each one selects exactly one URL in prepareRequestUrl, and
     * each SET/CANCEL pair maps to the set/ and cancel/ forms of the same path.
     */
    public static final int TYPE_QUALITY_SET = 2;
    public static final int TYPE_QUALITY_CANCEL = 4;
    public static final int TYPE_PUBLIC_SET = 8;
    public static final int TYPE_PUBLIC_CANCEL = 16;
    public static final int TYPE_FIRST_SET = 32;
    public static final int TYPE_FIRST_CANCEL = 64;
    public static final int TYPE_RECOMMEND_SET = 65;
    public static final int TYPE_RECOMMEND_CANCEL = 66;

    private int mType;
    private int mId;
    public int mStatus;
    public String mMessage;

    @Override
    protected boolean prepareRequestUrl() {
        switch (mType) {
            case TYPE_QUALITY_SET:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/set/quality/%d", mId);
                break;
            case TYPE_QUALITY_CANCEL:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/cancel/quality/%d", mId);
                break;
            case TYPE_PUBLIC_SET:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/set/open/%d", mId);
                break;
            case TYPE_PUBLIC_CANCEL:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/cancel/open/%d", mId);
                break;
            // The headline cases also embed the current user id from MTConfig; e.g. subject 7 and
            // user 42 give .../set/headline/7/user/42.
            case TYPE_FIRST_SET:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/set/headline/%d/user/%d", mId, MTConfig.getUserId());
                break;
            case TYPE_FIRST_CANCEL:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/cancel/headline/%d/user/%d", mId, MTConfig.getUserId());
                break;
            case TYPE_RECOMMEND_SET:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/set/recommend/%d", mId);
                break;
            case TYPE_RECOMMEND_CANCEL:
                mRequestUrl = String.format("http://api.example/app_service/api/subject/cancel/recommend/%d", mId);
                break;
        }
        return true;
    }

    @Override
    protected boolean onJsonObjPutResponse(JSONObject jsonObj) {
        try {
            // A missing status throws JSONException, so the method returns false; a missing
            // message becomes an empty string instead of failing.
            mStatus = jsonObj.getInt("status");
            mMessage = jsonObj.has("message") ? jsonObj.getString("message") : "";
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Fields are written before prepSendPutRequest because the URL is built from mType and mId;
     * the return value is always true and does not report the request's result.
     */
    public boolean sendRequest(Handler handler, int type, int id) {
        mRespHandler = handler;
        mType = type;
        mId = id;
        prepSendPutRequest();
        return true;
    }
}
