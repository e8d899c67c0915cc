/*
 * Turns Volley's ImageLoader callbacks into messages for a Handler such as MTBitmapLoaderHandler:
 * a finished bitmap goes out as MSG_BITMAP_OK with the Bitmap in obj, and a load error as
 * MSG_BITMAP_FAILED.
 */
package com.norrevex.mantouandroid.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class MTBitmapLoader implements ImageLoader.ImageListener{
	
	public Handler mBitmapHandler;
	
	public MTBitmapLoader(Handler bitmapHandler) {
		mBitmapHandler = bitmapHandler;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mBitmapHandler != null) {
			// 18: bitmap download failed
			mBitmapHandler.sendEmptyMessage(MTNetConst.MSG_BITMAP_FAILED);
		}
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (mBitmapHandler != null) {
			Bitmap bitmap = response.getBitmap();
			// Volley can call onResponse with a null bitmap, as in the immediate call before a
			// download ends; those calls send nothing.
			if (bitmap != null) {
				Message msg = new Message();
				// 17: bitmap loaded
				msg.what = MTNetConst.MSG_BITMAP_OK;
				msg.obj = bitmap;
				mBitmapHandler.sendMessage(msg);
			}
		}
	}
	
}
