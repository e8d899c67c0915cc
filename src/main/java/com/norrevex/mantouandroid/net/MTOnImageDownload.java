/*
 * Callback that receives a downloaded bitmap together with its filename hash key and the ImageView
 * it is meant for.
 */
package com.norrevex.mantouandroid.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface MTOnImageDownload {
	public void onDownloadSucc(Bitmap bitmap_data, String filename_hash_key, ImageView view_iv);
}
