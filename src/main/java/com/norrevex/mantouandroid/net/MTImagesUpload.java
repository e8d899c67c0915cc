/*
 * Uploads a local image file and gets back two image links. sendRequest stores the response
 * handler and the path, then starts the base-class POST, whose hooks read that path.
 * preparePostBody shrinks the file to bytes, Base64-encodes and URL-encodes them, and builds a
 * form-style body that names the extension taken from the path. onJsonObjPostResponse reads the
 * status code and, only when it is 1, turns the two relative paths the server returns into full
 * links in mResult and mResultRect.
 */
package com.norrevex.mantouandroid.net;

import android.os.Handler;
import android.util.Base64;

import com.norrevex.mantouandroid.utils.MTBitmapUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：上传图片POST请求
 */
public class MTImagesUpload extends MTProtoPostBase {

    /**
     * 状态码
     * 1：上传图片成功
     */
    public int mStatus;

    /**
     * 图片链接（xt_one_img_src）
     */
    public String mResult;

    /**
     * 图片链接（sl_one_img_src）
     */
    public String mResultRect;

    /**
     * 图片在本机上的路径
     */
    private String mImagePath;

    //初始化相应成员。注意子类中的成员及构造函数，方法调用的顺序
    public MTImagesUpload() {
        // Set in the constructor, so the upload flag and log tag are in place before sendRequest
        // can start a request.
        mIsFileUpload = true;
        mTag = MTImagesUpload.class.getSimpleName();
    }

    @Override
    protected boolean prepareRequestUrl() {
        mRequestUrl = "http://api.upload-service.example/cdn/uploadimage";

        return true;
    }

    @Override
    protected boolean preparePostBody() {

        // Size limit passed to resizeImgBySize: 500 * 1024 = 512000.
        // A null or empty result means the image could not be converted, so no body is built and
        // false is returned.
        byte[] bytes = MTBitmapUtils.resizeImgBySize(mImagePath, MTNetConst.UPLOAD_MAX_IMG_SIZE, true);

        //转换图片失败
        if (null == bytes || bytes.length < 1) {
            return false;
        }

        String encodedString;
        try {

            // The Base64 text is URL-encoded because Base64.DEFAULT output can hold '+', '/', '='
            // and line breaks, and these would be misread inside the form body.
            encodedString = URLEncoder.encode(Base64.encodeToString(bytes, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        // mImagePath最后的文件扩展名，取不到时默认为jpg
        String imageExtention = "jpg";
        int dotIndex = mImagePath.lastIndexOf(".");
        // Only a dot after the first character counts. '/sdcard/a.png' gives 'png', while 'photo'
        // (index -1) and '.png' (index 0) both fall back to 'jpg'.
        if (dotIndex > 0) {
            try {
                imageExtention = mImagePath.substring(dotIndex + 1);
            } catch (IndexOutOfBoundsException ex) {
                MTLog.printExceptionStackTrace(ex);
                imageExtention = "jpg";
            }
        } else {
            imageExtention = "jpg";
        }

        mPostString = "type=8&image_type=" + imageExtention + "&file=" + encodedString;

        return true;
    }

    @Override
    protected boolean onJsonObjPostResponse(JSONObject jsonObject) {
        try {
            mStatus = jsonObject.getInt("code");

            // Links are written only when the code is 1. For any other code, mResult and
            // mResultRect keep whatever they held before. A missing 'code' throws JSONException,
            // which is reported as false.
            if (mStatus == 1) {
                JSONObject dataJson = null;
                if (jsonObject.has("data")) {
                    dataJson = jsonObject.getJSONObject("data");
                }

                if (null != dataJson) {
                    if (dataJson.has("xt_one_img_src")) {
                        // Example: an xt_one_img_src of 'u/1.jpg' becomes the CDN host prefix
                        // followed by 'u/1.jpg'. An absent key sets the link to null.
                        mResult = "http://cdn.image-host.example/" + dataJson.getString("xt_one_img_src");
                    } else {
                        mResult = null;
                    }

                    if (dataJson.has("sl_one_img_src")) {
                        mResultRect = "http://cdn.image-host.example/" + dataJson.getString("sl_one_img_src");
                    } else {
                        mResultRect = null;
                    }
                }
            }
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    // 发送请求
    public boolean sendRequest(Handler respHandler, String imagePath) {
        // Both fields must be set before prepSendPostRequest, because preparePostBody reads
        // mImagePath. The method returns true whatever the request's outcome.
        mRespHandler = respHandler;
        mImagePath = imagePath;
        prepSendPostRequest();
        return true;
    }
}
