/*
 * Posts mPostString over HttpsURLConnection on a new background thread instead of going through
 * the Volley queue that the parent uses. sendHttpsPostRequest() checks the URL, body and handler,
 * then starts a thread that calls the private overload to open, configure and write the
 * connection. The thread then reads the reply into mRespStrResult, parses it into mRespJSONResult
 * and passes that to onJsonObjPostResponse. Results and errors are reported as messages on
 * mRespHandler, and the connection and stream fields are shared between the two methods and
 * overwritten on each call.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MTProtoHttpsPostBase extends MTProtoPostBase {

    /**
     * Set by the private overload, then disconnected by the worker thread after reading or on an
     * I/O failure.
     */
    protected HttpsURLConnection mHttpsConn;
    protected SSLContext mSSLContext;
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;
    protected BufferedReader mBufferedReader;
    protected JSONObject mRespJSONResult;
    /**
     * Holds the concatenated body; readLine drops line breaks, so the two lines {"a": and 1}
     * become {"a":1} before JSON parsing.
     */
    public String mRespStrResult;


    /* override the function to parse again */
    @Override
    protected boolean onJsonObjPostResponse(JSONObject json_obj) {
        return true;
    }

    /**
     * The checks run in order on the calling thread; a false from prepareRequestUrl or
     * preparePostBody, or a null handler, returns without any message.
     */
    protected void sendHttpsPostRequest() {
        if (!prepareRequestUrl() ||
            !preparePostBody() ||
            null == mRespHandler)
        {
            return;
        }

        // Network work stays off the calling thread, and results travel back only through Handler
        // messages, which the Handler delivers on its own looper thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //定义 BufferedReader输入流来读取URL的响应
                mRespStrResult = "";
                try {
                    // A null stream means the overload has already sent its own error message or
                    // rejected the handler or URL, so this run then ends without sending anything
                    // more.
                    mInputStream = sendHttpsPostRequest(mRespHandler, mRequestUrl, mPostString);
                    if (null != mInputStream) {
                        mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));

                        String line;
                        while ((line = mBufferedReader.readLine()) != null) {
                            mRespStrResult += line;

                        }
                        mBufferedReader.close();
                        mInputStream.close();
                        mHttpsConn.disconnect();

                        mRespJSONResult = new JSONObject(mRespStrResult);
                    }
                } catch (IOException e) {
                    // Any I/O failure ends with message 10, including an error status that makes
                    // getInputStream throw; the connection and its streams are released first.
                    if (null != mHttpsConn) {
                        mHttpsConn.disconnect();
                    }
                    mRespHandler.sendEmptyMessage(MTNetConst.MSG_HTTPS_IO_ERR);
                    return;
                } catch (JSONException e) {
                    mRespHandler.sendEmptyMessage(MTNetConst.MSG_JSON_PARSE_ERR);
                    return;
                }

                // Message 0 is sent only when a response was read and the subclass hook accepts
                // the parsed result.
                if (null != mInputStream && onJsonObjPostResponse(mRespJSONResult)) {
                    mRespHandler.sendEmptyMessage(MTNetConst.MSG_RESP_OK);
                }
            }
        });

        // 启动线程
        thread.start();
    }

    /**
     * Returns the reply stream or null. The setup failures caught here send a specific message and
     * return null, while other IOExceptions from opening, connecting, writing or reading propagate
     * to the thread's catch.
     */
    private InputStream sendHttpsPostRequest(Handler resp_handler, String request_url, String post_string) throws IOException {
        if (null == resp_handler || null == request_url || request_url.isEmpty()) {
            return null;
        }

        URL url = null;
        InputStream result_stream = null;

        mRespHandler = resp_handler;
        mRequestUrl = request_url;
        mPostString = post_string;

        try {
            url = new URL(mRequestUrl);
            mHttpsConn = (HttpsURLConnection) url.openConnection();
            mSSLContext = SSLContext.getInstance(MTNetConst.HTTPS_SSL_ALGORITHM);
            // Null key and trust managers make the context use the platform defaults.
            mSSLContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            mRespHandler.sendEmptyMessage(MTNetConst.MSG_HTTPS_NO_ALGORITHM_ERR);
            return null;
        } catch (KeyManagementException e) {
            mRespHandler.sendEmptyMessage(MTNetConst.MSG_HTTPS_KEY_MNGMNT_ERR);
            return null;
        } catch (MalformedURLException e) {
            mRespHandler.sendEmptyMessage(MTNetConst.MSG_HTTPS_URL_ERR);
            return null;
        }

        mHttpsConn.setSSLSocketFactory(mSSLContext.getSocketFactory());
        mHttpsConn.setReadTimeout(MTNetConst.HTTPS_TIME_OUT);
        mHttpsConn.setConnectTimeout(MTNetConst.HTTPS_TIME_OUT);

        try {
            mHttpsConn.setRequestMethod(MTNetConst.HTTPS_POST);
            mHttpsConn.setDoOutput(true);
            mHttpsConn.connect();
            mOutputStream = mHttpsConn.getOutputStream();

            //提交post字符串
            mOutputStream.write(mPostString.getBytes());
            // Closing the output stream completes the body before the reply is requested.
            mOutputStream.close();
        } catch (ProtocolException e) {
            mRespHandler.sendEmptyMessage(MTNetConst.MSG_HTTPS_PROTO_ERR);
            return null;
        }

        result_stream = mHttpsConn.getInputStream();

        return result_stream;
    }

}
