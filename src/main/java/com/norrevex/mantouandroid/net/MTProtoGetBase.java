/*
 * Sends an HTTP GET through Volley as a StringRequest and reports the raw text reply to a caller's
 * Handler. A subclass sets the URL in prepareRequestUrl and parses the text in
 * onStringGetResponse. prepSendGetRequest chains these two, sendGetRequest queues the request on
 * MTNetEngine, and MTGetParser maps the hook's result to MSG_RESP_OK or MSG_JSON_PARSE_ERR. The
 * listener uses whichever handler is stored in mRespHandler when the reply arrives.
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

/**
 * MTProtoGetBase provides generalize get request and response function
 * to be reused all through the application
 */

public class MTProtoGetBase extends MTProtoBase {

    public MTProtoGetBase() {
        super();
        this.mTag = MTProtoGetBase.class.getSimpleName();
    }

    /* override the function to parse again */
    protected boolean onStringGetResponse(String string) {
        // The default accepts any body, so a subclass that does not override this reports success
        // for every reply.
        return true;
    }

    protected void prepSendGetRequest() {
        if (prepareRequestUrl()) {
            sendGetRequest(mRespHandler, mRequestUrl, mCommonSessionId);
        }
    }

    /**
     * Returns silently on a null handler or a null or empty URL; the session id only decides
     * whether mCommonSessionId is updated, since both branches send the same Accept header and no
     * body.
     */
    protected void sendGetRequest(Handler resp_handler, String request_url, String common_session_id) {
        if (null == resp_handler || null == request_url || request_url.isEmpty()) {
            return;
        }

        StringRequest request;

        mRespHandler = resp_handler;
        mRequestUrl = request_url;

        if (!common_session_id.isEmpty()) {
            mCommonSessionId = common_session_id;

            request = new StringRequest(
                Request.Method.GET,
                request_url,
                new MTGetParser(),
                new MTProtoBaseError()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put(MTNetConst.HDR_CONTENT_ACCEPT, MTNetConst.HDR_CONTENT_TYPE_JSON);
                    return headers;
                }
            };
        } else {
            request = new StringRequest(
                        Request.Method.GET,
                        request_url,
                        new MTGetParser(),
                        new MTProtoBaseError()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put(MTNetConst.HDR_CONTENT_ACCEPT, MTNetConst.HDR_CONTENT_TYPE_JSON);
                    return headers;
                }
            };
        }

        MTNetEngine.getInstance().addToRequestQueue(request, mTag);
    }

    /**
     * Unlike the JSON-based bases, the body reaches the hook as unparsed text, so any parsing and
     * the failure it reports are the hook's job.
     */
    private class MTGetParser implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            mRawResponse = "";
            if (onStringGetResponse(response) && null != mRespHandler) {
                mRespHandler.sendEmptyMessage(MTNetConst.MSG_RESP_OK);
            }
            else {
                mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
            }
        }
    }
}
