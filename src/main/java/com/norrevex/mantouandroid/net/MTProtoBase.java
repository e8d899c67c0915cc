/*
 * Base for requester classes, holding the state a request needs: a log tag, session id, response
 * Handler, request URL and raw response. Subclasses override prepareRequestUrl to set mRequestUrl.
 * MTProtoBaseError turns a Volley failure into one empty Handler message whose what code names the
 * error class, and LookupErrorMessages maps such codes back to text. Static helpers build a quoted
 * JSON-style parameter string, copy a JSON string array into a list, fetch a bitmap through the
 * engine's Volley image loader, encode chars as UTF-8 and clear the request cache.
 * CountingOutputStream wraps an upload stream and posts percentage progress to a Handler.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norrevex.mantouandroid.MTNetEngine;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// base class of protocol requesters
@SuppressWarnings("EmptyMethod")
public class MTProtoBase {

	// for easy print log
	protected void log(String s) {
		// Tagged with mTag, which subclasses set to their own simple class name, so log lines show
		// which requester wrote them.
		Log.d(mTag, s);
	}

	// maps Volley errors to message codes for the response handler
	protected class MTProtoBaseError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// With no handler set, the error is dropped without any notice.
			if (mRespHandler != null) {
				// The tests run in this order because NoConnectionError extends NetworkError in
				// Volley; testing NetworkError first would report a missing connection as
				// MSG_NETWORK_ERR.
				if (error instanceof AuthFailureError) {
					mRespHandler.sendEmptyMessage(MTNetConst.MSG_AUTH_FAIL_ERR);
				} else if (error instanceof TimeoutError) {
					mRespHandler.sendEmptyMessage(MTNetConst.MSG_TIME_OUT_ERR);
				} else if (error instanceof NoConnectionError) {
					mRespHandler.sendEmptyMessage(MTNetConst.MSG_NET_NO_OPEN);
				} else if (error instanceof NetworkError) {
					mRespHandler.sendEmptyMessage(MTNetConst.MSG_NETWORK_ERR);
				} else if (error instanceof ServerError) {
					mRespHandler.sendEmptyMessage(MTNetConst.MSG_SERVER_ERR);
				} else if (error instanceof ParseError) {
					mRespHandler.sendEmptyMessage(MTNetConst.MSG_PARSE_ERR);
				} else {
					mRespHandler.sendEmptyMessage(MTNetConst.MSG_UNKNOWN_ERR);
				}
			}
		}
	}

	/**
	 * The default leaves mRequestUrl untouched and reports success; requesters override it to
	 * build their URL.
	 */
	protected boolean prepareRequestUrl() {
		return true;
	};

	// set session id
	public void SetCommonSessionId(String session_id) {
		mCommonSessionId = session_id;
	}

	// convert messageId to message description
	public static String LookupErrorMessages(int messageId) {

		// The map is built anew on each call, so the isEmpty test always passes and the table is
		// refilled before every lookup.
		HashMap<Integer, String> err_map = new HashMap<Integer, String>();
		if (err_map.isEmpty()) {
			err_map.put(MTNetConst.MSG_RESP_OK, "Server response ok.");
			err_map.put(MTNetConst.MSG_AUTH_FAIL_ERR,
					"Volley " + "AuthFailureError exception.");
			err_map.put(MTNetConst.MSG_TIME_OUT_ERR, "Volley "
					+ "TimeoutError exception.");
			err_map.put(MTNetConst.MSG_NETWORK_ERR,
					"Volley " + "Network exception.");
			err_map.put(MTNetConst.MSG_NET_NO_OPEN, "Volley "
					+ "NoConnection exception.");
			err_map.put(MTNetConst.MSG_PARSE_ERR,
					"Volley " + "Parse exception.");
			err_map.put(MTNetConst.MSG_SERVER_ERR,
					"Volley " + "Server exception.");
			err_map.put(MTNetConst.MSG_JSON_PARSE_ERR,
					"Json string parse exception.");
			err_map.put(MTNetConst.MSG_HTTPS_NO_ALGORITHM_ERR,
					"Https -> No algorithm exception.");
			err_map.put(MTNetConst.MSG_HTTPS_KEY_MNGMNT_ERR,
					"Https -> KeyStore managment exception.");
			err_map.put(MTNetConst.MSG_HTTPS_IO_ERR,
					"Https -> IOException, maybe inputstream get failed.");
			err_map.put(MTNetConst.MSG_HTTPS_PROTO_ERR,
					"Https -> POST protocol not supported.");
			err_map.put(MTNetConst.MSG_HTTPS_URL_ERR,
					"Https -> Https URL invalid.");

			err_map.put(MTNetConst.MSG_LOGIN_FAILED,
					"Login -> username or password not right.");

			err_map.put(MTNetConst.MSG_UNKNOWN_ERR,
					"Unknown -> " + "undefined message, should never see this.");
		}

		String err_desc = err_map.get(messageId);
		// Codes not in the table get generated text, e.g. 7 gives "no message desc match,
		// messageId = 7".
		if (err_desc == null) {
			err_desc = "no message desc match, messageId = "
					+ Integer.toString(messageId);
		}
		return err_desc;
	}


	// convert HashMap to {key:value, ...} style String
	public static String ConvertMapToParamString(HashMap<String, String> hashMap) {
		// Keys come in HashMap order, which is unspecified, so the order of pairs in the output
		// can vary between maps.
		Iterator<String> keyset_itr = hashMap.keySet().iterator();
		StringBuilder ret = new StringBuilder();
		ret.append("{");
		while (keyset_itr.hasNext()) {
			String key = keyset_itr.next();
			// Key and value both pass through JSONObject.quote, so every value becomes a JSON
			// string with quotes escaped; {age=3} gives {"age":"3"}, and a null value becomes
			// "null" in quotes.
			ret.append(JSONObject.quote(key) + ":" + JSONObject.quote(String.valueOf(hashMap.get(key))));

			// A comma goes only between pairs, so an empty map yields {}.
			if (keyset_itr.hasNext()) {
				ret.append(",");
			}
		}
		ret.append("}");

		Log.i("xxx",ret.toString());
		return ret.toString();
	}


	// parse string list nodes such like http://urlxxx/aa.png,
	// http://urlxxx/bb.png, http://urlxxx/cc.png to ArrayList<String>
	public static boolean ParseJsonStringList(JSONObject jsonObject,String tagName, ArrayList<String> strList) {
		boolean result = false;
		// The list is cleared first, so a missing tag or a non-array value leaves it empty and
		// returns false.
		strList.clear();
		try {
			JSONArray json_array = jsonObject.getJSONArray(tagName);
			for (int i = 0; i < json_array.length(); i++) {
				strList.add(json_array.getString(i));
			}
			result = true;
		} catch (JSONException e) {
		}
		return result;
	}

	// download picture through URL
	public static boolean GetRemoteBitmap(Handler bitmapHandler,
			String bitmapUrl) {

		// If the engine has no loader, nothing is requested but true is still returned; otherwise
		// the result goes to an MTBitmapLoader built around the given handler.
		ImageLoader image_loader = MTNetEngine.getInstance().getImageLoader();
		if (image_loader != null) {
			image_loader.get(bitmapUrl, new MTBitmapLoader(bitmapHandler));
		}
		return true;
	}

	// convert string to UTF-8 string
	public static String getUTF8StringFromGBKString(String strGBK) {
		try {
			// Every Java platform must support UTF-8, so the catch is not expected to run.
			return new String(getUTF8BytesFromGBKString(strGBK), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new InternalError();
		}
	}

	// encode each char as one ASCII byte or a two- or three-byte UTF-8 sequence
	public static byte[] getUTF8BytesFromGBKString(String gbkStr) {
		int n = gbkStr.length();
		// Three bytes is the most any char takes in this encoding, so a 3n buffer cannot overflow.
		byte[] utfBytes = new byte[3 * n];
		int k = 0;
		// E.g. "aé中": 'a' stays 0x61, 'é' (0xE9) takes the two-byte branch as C3 A9, and '中'
		// (0x4E2D) takes the three-byte path as E4 B8 AD, giving six bytes in a nine-byte buffer.
		for (int i = 0; i < n; i++) {
			int m = gbkStr.charAt(i);
			if (m < 128 && m >= 0) {
				utfBytes[k++] = (byte) m;
				continue;
			}
			if (m < 0x800) {
				utfBytes[k++] = (byte) (0xc0 | (m >> 6));
				utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
				continue;
			}
			utfBytes[k++] = (byte) (0xe0 | (m >> 12));
			utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
			utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
		}
		// Trims to the k bytes written; when every char took three bytes, or the string is empty,
		// the buffer is returned as is.
		if (k < utfBytes.length) {
			byte[] tmp = new byte[k];
			System.arraycopy(utfBytes, 0, tmp, 0, k);
			return tmp;
		}
		return utfBytes;
	}

	// random number in [0, 200)
	public static int getRandNumber() {
		return (GLOBAL_RANDOM.nextInt(MTNetConst.RND_NUM_RANGE));
	}

	// clear all http/https request cache
	public static boolean clearRequestCache() {
		// Delegates to the MTNetEngine singleton and returns its result.
		return MTNetEngine.getInstance().clearRequestCache();
	}

	// return raw http request url
	public String getRawRequest() {
		return mRequestUrl;
	}

	// return raw http response data from server
	public String getmRawResponse() {
		return mRawResponse;
	}

	// general globals
	protected static final Random GLOBAL_RANDOM = new Random();
	/**
	 * Subclasses overwrite this with their own name, and log uses it as the tag.
	 */
	protected String mTag = MTProtoBase.class.getSimpleName(); // caller class name, inherit from ProtoBase

	/**
	 * Empty until SetCommonSessionId is called.
	 */
	protected String mCommonSessionId = "";
	protected Handler mRespHandler = null; // msessage notification handler
	protected String mRequestUrl = null; // http request url
	protected String mRawResponse = ""; // original server response

	// counts written bytes and reports upload progress (what = 19) to the handler
	protected static class CountingOutputStream extends FilterOutputStream {

		/**
		 * length is the total expected byte count and is the divisor of the percentage, so it must
		 * be non-zero.
		 */
		public CountingOutputStream(final Handler uploadHandler,
				final OutputStream out, final long length) {
			super(out);
			mFileLength = length;
			mUploadHandler = uploadHandler;
			mTransferred = 0;
			mOldProgress = 0;
		}

		/**
		 * Overridden so a block is forwarded in one call and counted once; FilterOutputStream's
		 * own version would route every byte through write(int).
		 */
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			out.write(buffer, offset, length);
			mTransferred += length;
			if (mUploadHandler != null) {
				Message msg = new Message();
				msg.what = MTNetConst.MSG_UPLOAD_PROGRESS;
				// arg1 carries the running byte count, cast to int.
				msg.arg1 = (int) mTransferred;
				msg.arg2 = (int) ((mTransferred * 100) / (mFileLength));
				// A message is posted only when the whole percent changes. For example, with
				// length 1000, writing 12 bytes gives 1 and posts once. Since mOldProgress starts
				// at 0, a 0% message is never sent.
				if (msg.arg2 != mOldProgress) {
					mOldProgress = msg.arg2;
					mUploadHandler.sendMessage(msg);
				}
			}
		}

		/**
		 * The single-byte path, with the same counting and percent-change check.
		 */
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			mTransferred++;
			if (mUploadHandler != null) {
				Message msg = new Message();
				msg.what = MTNetConst.MSG_UPLOAD_PROGRESS;
				msg.arg1 = (int) mTransferred;
				msg.arg2 = (int) ((mTransferred * 100) / (mFileLength));
				if (msg.arg2 != mOldProgress) {
					mOldProgress = msg.arg2;
					mUploadHandler.sendMessage(msg);
				}
			}
		}

		private long mTransferred;
		private long mFileLength;
		private int mOldProgress;
		private Handler mUploadHandler;
	}

}
