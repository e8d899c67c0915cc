/*
 * Uploads a user's avatar: the image at a given path is resized, Base64-encoded and POSTed with
 * the user id as JSON, and the reply's code and text are kept. sendRequest stores path and id
 * before prepSendPostRequest, since preparePostBody reads both.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;
import android.util.Base64;

import com.norrevex.mantouandroid.utils.MTBitmapUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MTHeadImgUpload extends MTProtoPostBase {
	private final String		TAG = MTHeadImgUpload.class.getSimpleName();
	private String				mImagePath;
	private int					mUserId;

	public int					mStatus;
	public String				mResult;

	public MTHeadImgUpload() {
		mTag = MTHeadImgUpload.class.getSimpleName();
	}

	@Override
	protected boolean prepareRequestUrl() {
		mRequestUrl = "http://pass.campus.example/user/iavatar";
		return true;
	}

	@Override
	protected boolean preparePostBody() {
		boolean retval = true;
		byte[] imgBytes = MTBitmapUtils.resizeImgBySize(mImagePath, MTNetConst.UPLOAD_MAX_HEAD_IMG_SIZE,
				true);
		// An empty byte array from resizing makes this step return false and leaves the body
		// unset.
		if (imgBytes.length < 1) {
			retval = false;
		} else {
			// NO_WRAP keeps the Base64 text on one line inside the JSON string; for user 42 the
			// body is {"id":"42","avatar":"..."}.
			String encodingFileString = Base64.encodeToString(imgBytes,
					Base64.NO_WRAP);
			mPostString = "{\"id\":\"" + mUserId + "\",\"avatar\":\""
					+ encodingFileString + "\"}";
		}
		return retval;
	}

	// code 1 carries the result in "data", any other code an "error" text
	@Override
	protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
		// Any code returns true; false only when "code" is absent or not an integer.
		boolean result = true;
		try {
			mStatus = jsonObject.getInt("code");
			if (mStatus == 1) {
				mResult = jsonObject.has("data") ? jsonObject
						.getString("data") : "";
			} else {
				mResult = jsonObject.has("error") ? jsonObject
						.getString("error") : "";
			}
		} catch (JSONException e) {
			result = false;
		}
		return result;
	}

	public boolean sendRequest(Handler respHandler, String imagePath, int userId) {
		mRespHandler = respHandler;
		mImagePath = imagePath;
		mUserId = userId;

		prepSendPostRequest();

		return true;
	}
}
