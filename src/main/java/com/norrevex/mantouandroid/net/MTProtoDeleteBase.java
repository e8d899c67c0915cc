/*
 * Sends an HTTP DELETE through Volley and turns the JSON reply into a message on a caller's
 * Handler. A subclass overrides prepareRequestUrl to set mRequestUrl and onJsonObjDeleteResponse
 * to read the reply. prepSendDeleteRequest runs the first, then sendDeleteRequest queues the
 * request on the shared MTNetEngine queue, and MTGetParser later calls the hook and picks
 * MSG_RESP_OK or MSG_JSON_PARSE_ERR. The handler, URL and session id are fields from the base
 * class, so the listener reads whatever values the last send stored.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norrevex.mantouandroid.MTNetEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MTProtoDeleteBase provides generalized delete request and response function
 * to be reused all through the application
 */

public class MTProtoDeleteBase extends MTProtoBase {

    public MTProtoDeleteBase() {
        super();
        this.mTag = "HTProtoDeleteBase";
    }

    /* override the function to parse again */
    protected boolean onJsonObjDeleteResponse(JSONObject json_obj) {
        // Returning true lets the listener send message 0. A subclass returns false to send
        // message 7.
        return true;
    }

    /**
     * Nothing is queued when prepareRequestUrl returns false, and in that case the handler
     * receives no message either.
     */
    protected void prepSendDeleteRequest() {
        if (prepareRequestUrl()) {
            sendDeleteRequest(mRespHandler, mRequestUrl, mCommonSessionId);
        }
    }

    protected void sendDeleteRequest(Handler resp_handler, String request_url, String common_session_id) {
        // A null handler or a null or empty URL returns without queuing anything or notifying
        // anyone.
        if (null == resp_handler || null == request_url || request_url.isEmpty()) {
            return;
        }

        JsonObjectRequest json_obj_request;

        mRespHandler = resp_handler;
        mRequestUrl = request_url;

        // Both branches build the same request, with no body and only a JSON Content-Type header;
        // the only difference is that a non-empty session id is also stored in mCommonSessionId.
        if (!common_session_id.isEmpty()) {
            mCommonSessionId = common_session_id;

            json_obj_request = new JsonObjectRequest(
                    Request.Method.DELETE,
                    mRequestUrl,
                    null,
                    new MTGetParser(),
                    new MTProtoBaseError()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put(MTNetConst.HDR_CONTENT_TYPE, MTNetConst.HDR_CONTENT_TYPE_JSON);

                    return headers;
                }
            };
        } else {
            json_obj_request = new JsonObjectRequest(
                    Request.Method.DELETE,
                    mRequestUrl,
                    null,
                    new MTGetParser(),
                    new MTProtoBaseError()) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put(MTNetConst.HDR_CONTENT_TYPE, MTNetConst.HDR_CONTENT_TYPE_JSON);

                    return headers;
                }
            };
        }

        MTNetEngine.getInstance().addToRequestQueue(json_obj_request, mTag);
    }

    /**
     * Volley calls this only with a reply that already parsed as a JSONObject; network, HTTP and
     * parse failures go to MTProtoBaseError instead, so the hook never sees them.
     */
    private class MTGetParser implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject json_obj) {
            mRawResponse = "";
            if (onJsonObjDeleteResponse(json_obj) && null != mRespHandler) {
                mRespHandler.sendEmptyMessage(MTNetConst.MSG_RESP_OK);
            } else if (null != mRespHandler) {
                mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
            }
        }
    }
}
