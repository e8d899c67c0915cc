/*
 * Sends an HTTP PUT through Volley with mPutString as a JSON body and reports the JSON reply to a
 * caller's Handler. A subclass fills mRequestUrl and mPutString in prepareRequestUrl and
 * preparePutBody. prepSendPutRequest calls both, then sendPutRequest queues a StringRequest on
 * MTNetEngine, and MTPutParser parses the reply and hands it to onJsonObjPutResponse. Volley reads
 * the body from the shared mPutString field when it builds the request.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.norrevex.mantouandroid.MTNetEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MTProtoPutBase provides generalized put request and response function
 * to be reused all through the application
 */

public class MTProtoPutBase extends MTProtoBase {

    protected String mPutString;

    public MTProtoPutBase() {
        super();
        this.mTag = MTProtoPutBase.class.getSimpleName();
        mPutString = "";
    }

    /**
     * The default keeps mPutString unchanged, which is empty after construction.
     */
    protected boolean preparePutBody() {
        return true;
    }

    /* override the function to parse again */
    protected boolean onJsonObjPutResponse(JSONObject json_obj) {
        return true;
    }

    /**
     * If either preparation step returns false, nothing is queued and the handler gets no message.
     */
    protected void prepSendPutRequest() {
        if (prepareRequestUrl() && preparePutBody()) {
            sendPutRequest(mRespHandler, mCommonSessionId, mRequestUrl, mPutString);
        }
    }

    /**
     * The put_string argument is stored only when the session id is non-empty; otherwise the body
     * comes from whatever mPutString already holds, which on the prepSendPutRequest path is that
     * same string.
     */
    protected void sendPutRequest(Handler resp_handler, String common_session_id, String request_url, String put_string) {
        if (null == resp_handler || null == request_url || request_url.isEmpty()) {
            return;
        }

        StringRequest request;

        mRespHandler = resp_handler;
        mRequestUrl = request_url;

        // The branches differ in how an empty body is sent: with a session id it becomes null, so
        // Volley sends no body, and without one it becomes a zero-length byte array. Both send
        // JSON Content-Type and Accept headers.
        if (!common_session_id.isEmpty()) {
            mCommonSessionId = common_session_id;
            mPutString = put_string;

            request = new StringRequest(
                    Request.Method.PUT,
                    mRequestUrl,
                    new MTPutParser(),
                    new MTProtoBaseError()) {

                @Override
                public byte[] getBody() {
                    return mPutString.isEmpty() ? null : mPutString.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(MTNetConst.HDR_CONTENT_TYPE, MTNetConst.HDR_CONTENT_TYPE_JSON);
                    headers.put(MTNetConst.HDR_CONTENT_ACCEPT, MTNetConst.HDR_CONTENT_TYPE_JSON);

                    return headers;
                }
            };
        }
        else {
            request = new StringRequest(
                    Request.Method.PUT,
                    mRequestUrl,
                    new MTPutParser(),
                    new MTProtoBaseError()) {

                @Override
                public byte[] getBody() {
                return mPutString.isEmpty() ? "".getBytes() : mPutString.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(MTNetConst.HDR_CONTENT_TYPE, MTNetConst.HDR_CONTENT_TYPE_JSON);
                    headers.put(MTNetConst.HDR_CONTENT_ACCEPT, MTNetConst.HDR_CONTENT_TYPE_JSON);

                    return headers;
                }
            };
        }

        MTNetEngine.getInstance().addToRequestQueue(request, mTag);
    }

    /**
     * Only successful responses reach this listener; network and HTTP error statuses go to
     * MTProtoBaseError.
     */
    private class MTPutParser implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            JSONObject json_obj;

            mRawResponse = "";
            // the response may not be a valid JSON object
            try {
                // An empty or non-object reply throws JSONException here and is reported as
                // MSG_JSON_PARSE_ERR without calling the hook.
                json_obj = new JSONObject(response);
            }
            catch (JSONException je) {
                if (null != mRespHandler) {
                    mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
                }
                return;
            }

            // A false result from the hook sends message 7.
            if (onJsonObjPutResponse(json_obj) && null != mRespHandler) {
                mRespHandler.sendEmptyMessage(MTNetConst.MSG_RESP_OK);
            }
            else if (null != mRespHandler) {
                mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
            }
        }
    }

    // auxiliary functions
    public String getPutString() {
        return mPutString;
    }
}
