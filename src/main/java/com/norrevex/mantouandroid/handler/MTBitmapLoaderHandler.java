/*
 * Receives the outcome of a bitmap download on the thread whose looper this Handler is bound to,
 * and applies it to one ImageView. A success message sets the Bitmap from msg.obj on the view,
 * while a failure message or any other code is only logged.
 */
package com.norrevex.mantouandroid.handler;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTProtoBase;
import com.norrevex.mantouandroid.utils.MTLog;

public class MTBitmapLoaderHandler extends Handler{
	
	private final String TAG = MTBitmapLoaderHandler.class.getSimpleName();
	private ImageView mImageView;
	
	public MTBitmapLoaderHandler(ImageView imageView) {
		mImageView = imageView;
	}
	
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// bitmap loaded
		case MTNetConst.MSG_BITMAP_OK:
			// The cast relies on the sender putting a Bitmap in obj, as MTBitmapLoader does for
			// MSG_BITMAP_OK.
			Bitmap bitmap = (Bitmap) msg.obj;
			mImageView.setImageBitmap(bitmap);
            break;
		// bitmap download failed
		case MTNetConst.MSG_BITMAP_FAILED:
            MTLog.error(TAG, "error : bitmap download failed !");
			break;
		default:
            MTLog.error(TAG, "error : " + MTProtoBase.LookupErrorMessages(msg.what));
			break;
		}
	}
}
