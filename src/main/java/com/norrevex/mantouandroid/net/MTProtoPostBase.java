/*
 * Builds HTTP POST requests through Volley and reports the reply to a caller's Handler. A subclass
 * overrides prepareRequestUrl and preparePostBody to fill mRequestUrl and mPostString.
 * prepSendPostRequest then calls sendPostRequest, which queues a StringRequest whose body and
 * headers depend on three flags. MTPostParser either passes the raw text to onStringPostResponse
 * or parses it as JSON for onJsonObjPostResponse, and maps the hook's boolean to MSG_RESP_OK or
 * MSG_JSON_PARSE_ERR. Volley reads the flags and mPostString when it builds the request, not when
 * it is queued.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.norrevex.mantouandroid.MTNetEngine;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MTProtoPostBase provides generalized post request and response function
 * to be reused all through the application
 */

public class MTProtoPostBase extends MTProtoBase {

    protected String mPostString;
    /**
     * When true, getBody wraps the post string in the TXT_OLD_VERSION_JSON template through
     * String.format.
     */
    protected boolean mIsOldVersion;
    protected boolean mIsFileUpload; // marked for file upload: image, etc.
    /**
     * When true, the reply goes to onStringPostResponse unparsed and no Accept header is sent;
     * otherwise the reply must be a JSON object.
     */
    protected boolean mIsReturnString;

    public MTProtoPostBase() {
        super();
        this.mTag = MTProtoPostBase.class.getSimpleName();
        mPostString = "";
    }

    /**
     * The default leaves mPostString unchanged, which is empty after construction, so such a
     * request goes out with no body.
     */
    protected boolean preparePostBody() {
        return true;
    }

    /* override the function to parse again */
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        return true;
    }

    /* override the function to parse again */
    protected boolean onStringPostResponse(String response) {
        return true;
    }

    /**
     * Unlike the GET, PUT and DELETE bases, a failed preparation is reported to the handler as
     * MSG_UNKNOWN_ERR.
     */
    protected void prepSendPostRequest() {
        if (prepareRequestUrl() && preparePostBody()) {
            sendPostRequest(mRespHandler, mCommonSessionId, mRequestUrl, mPostString);
        }
        else if (null != mRespHandler) {
            // notify that preparing the request internally fails
            mRespHandler.sendEmptyMessage(MTNetConst.MSG_UNKNOWN_ERR);
        }
    }

    /**
     * A null handler or a null or empty URL returns without any message; the session id is only
     * stored, because the headers built below never include it.
     */
    protected void sendPostRequest(final Handler resp_handler, final String common_session_id, String request_url, final String post_string) {
        if (null == resp_handler || null == request_url || request_url.isEmpty()) {
            return;
        }

        StringRequest request;

        mRespHandler = resp_handler;
        mRequestUrl = request_url;
        mCommonSessionId = common_session_id;
        mPostString = post_string;

        // The retry policy set after construction swaps in CNT_POST_TIMEOUT but keeps Volley's
        // default retry count and backoff multiplier.
        request = new StringRequest(
                Request.Method.POST,
                mRequestUrl,
                new MTPostParser(),
                new MTProtoBaseError()) {

            @Override
            public byte[] getBody() {
                byte[] post_string_result = null;

                // Either way an empty post string gives a null body; a non-empty one is sent
                // either as the template-wrapped envelope or as the string itself, in the platform
                // default charset.
                if (mIsOldVersion) {
                    String envelope = String.format(MTNetConst.TXT_OLD_VERSION_JSON, mPostString);

                    // Logs the whole envelope at error level each time Volley asks for the body.
                    MTLog.error(mTag, "mIsOldVersion:" + mIsOldVersion + ";;;mPostString:" + envelope);
                    if (!mPostString.isEmpty()) {
                        post_string_result = envelope.getBytes();
                    }
                }
                else {
                    if (!mPostString.isEmpty()) {
                        post_string_result = mPostString.getBytes();
                    }
                }

                return post_string_result;
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                if (mIsFileUpload) {
                    headers.put(MTNetConst.HDR_CONTENT_TYPE, MTNetConst.HDR_CONTENT_TYPE_FORM);
                }
                else {
                    headers.put(MTNetConst.HDR_CONTENT_TYPE, MTNetConst.HDR_CONTENT_TYPE_JSON);
                }

                if (!mIsReturnString) {
                    headers.put(MTNetConst.HDR_CONTENT_ACCEPT, MTNetConst.HDR_CONTENT_TYPE_JSON);
                }

                return headers;
            }
        };

        // longer timeout for post requests
        request.setRetryPolicy(new DefaultRetryPolicy(MTNetConst.CNT_POST_TIMEOUT,
                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MTNetEngine.getInstance().addToRequestQueue(request, mTag);
    }

    private class MTPostParser implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            JSONObject json_obj;

            mRawResponse = "";
            // In this mode the raw text goes straight to the hook, and nothing is sent when the
            // handler is null.
            if (mIsReturnString) {
                if (null != mRespHandler) {
                    if (onStringPostResponse(response)) {
                        mRespHandler.sendEmptyMessage(MTNetConst.MSG_RESP_OK);
                    }
                    else {
                        mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
                    }
                }
            }
            else {
                // the response may not be a valid JSON object
                try {
                    // Any reply that is not a JSON object, including an empty body, fails here and
                    // reports MSG_JSON_PARSE_ERR before the hook is called.
                    json_obj = new JSONObject(response);
                }
                catch (JSONException je) {
                    if (null != mRespHandler) {
                        mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
                    }
                    return;
                }

                if (null != mRespHandler) {
                    if (onJsonObjPostResponse(json_obj)) {
                        mRespHandler.sendEmptyMessage(MTNetConst.MSG_RESP_OK);
                    }
                    else {
                        mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
                    }
                }
            }
        }
    }

    // auxiliary functions
    public String getPostString() {
        return mPostString;
    }

}
