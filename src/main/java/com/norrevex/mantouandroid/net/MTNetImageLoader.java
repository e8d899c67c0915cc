/*
 * Shows remote images in ImageViews through the Universal Image Loader singleton, keeping decoded
 * bitmaps in memory but not on disc. getInstance hands out one shared instance, and both
 * imageDownload overloads pass the same options and listener to displayImage. The listener keeps a
 * static synchronized list of URIs already shown, so a URI fades in only the first time its load
 * completes while the class is loaded.
 */
package com.norrevex.mantouandroid.net;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MTNetImageLoader {

	private final String TAG = MTNetImageLoader.class.getSimpleName();
	private static final MTNetImageLoader downloader = new MTNetImageLoader();
	public final ImageLoader imageLoader;
	public final ImageLoadingListener animateFirstListener;
	public final DisplayImageOptions options;
	private Map<String, SoftReference<Bitmap>> imageCaches;

	public MTNetImageLoader() {

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();

		// Memory caching on, disc caching off, and EXIF orientation applied when decoding.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(false)
				.considerExifParams(true).build();

		imageCaches = new HashMap<String, SoftReference<Bitmap>>();
	}

	public static MTNetImageLoader getInstance() {
		return downloader;
	}

	public void imageDownload(String url, ImageView imageView, String path) {
		imageLoader.displayImage(url, imageView, options, animateFirstListener);
	}

	public void imageDownload(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options, animateFirstListener);
	}

	public static class AnimateFirstDisplayListener extends

	SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every listener instance; entries are
		 * added here and never removed by this class.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// The cast assumes the view passed to displayImage is an ImageView, as both
				// imageDownload overloads ensure.
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// contains scans the linked list, so each check costs more as more distinct URIs
				// are shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}

			}
		}
	}
}
