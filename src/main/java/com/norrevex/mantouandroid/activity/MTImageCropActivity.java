/*
 * Lets the user take a photo with the camera or pick one from the album, then center-crops it to a
 * square JPEG and returns that file's path. onCreate launches the chosen source. onActivityResult
 * works out the picture's Uri and hands it to crop, which reads it twice through decode: once for
 * the size, once for the pixels. The temporary camera file in mPhotoFile is removed after every
 * result. The activity then finishes; when no path was produced no result is set, so the caller
 * gets the default cancelled result.
 */
package com.norrevex.mantouandroid.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像、社群logo的取图页面：打开相机或相册，取回图片后居中裁剪为正方形，
 * 写入JPEG文件，以RESULT_OK返回文件路径（CODE_RESULT）。没有自己的界面。
 * 传入：CODE_OPEN_WHICH = TYPE_OPEN_CAMERA(102) 相机 / TYPE_OPEN_ALBUM(101) 相册
 */
public class MTImageCropActivity extends MTBaseActivity {
	/**
	 * These request codes tell onActivityResult which source replied; only REQUEST_CODE_CAMERA is
	 * tested there, and any other code is handled as the album.
	 */
	private static final int REQUEST_CODE_ALBUM = 1;
	private static final int REQUEST_CODE_CAMERA = 2;
	/** 裁剪后图片的最大边长 */
	private static final int MAX_SIZE = 640;

	private int mOpenWhich;
	/** 相机拍照输出的文件 */
	private File mPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Relies on mOpenWhich having been filled by getIntentData before this check; any
			// value other than TYPE_OPEN_CAMERA opens the album.
			if (mOpenWhich == MTConsts.TYPE_OPEN_CAMERA) {
				// The timestamped name gives each capture its own file, and the file is kept in
				// mPhotoFile so onActivityResult can read it and later delete it.
				mPhotoFile = new File(getImageDir(), "MTCamera_" + System.currentTimeMillis() + ".jpg");
				startActivityForResult(MTCreateSubjectActivity.getTakePickIntent(mPhotoFile), REQUEST_CODE_CAMERA);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_CODE_ALBUM);
			}
		} catch (ActivityNotFoundException e) {
			// Reached when no app can handle the camera or pick intent; the activity closes
			// without a result.
			showToast(R.string.sc_crop_no_app);
			finish();
		}
	}

	@Override
	protected void getIntentData() {
		mOpenWhich = getIntent().getIntExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String resultPath = null;
		if (resultCode == RESULT_OK) {
			// The camera writes its picture into mPhotoFile, so data is ignored for it; the album
			// returns a content Uri in data, which may be missing.
			Uri uri = requestCode == REQUEST_CODE_CAMERA ? Uri.fromFile(mPhotoFile) : data == null ? null : data.getData();
			resultPath = uri == null ? null : crop(uri);
			if (resultPath == null) {
				showToast(R.string.sc_crop_fail);
			}
		}
		// Deleted after every camera result, including cancel and failure; the cropped copy
		// written by crop is a separate file.
		if (mPhotoFile != null) {
			mPhotoFile.delete();
		}
		if (resultPath != null) {
			setResult(RESULT_OK, new Intent().putExtra(MTConsts.CODE_RESULT, resultPath));
		}
		finish();
	}

	/** 图片存放目录 */
	private File getImageDir() {
		File dir = new File(MTCommonUtils.getAbsPath(MTConsts.DIR_CACHE_IMAGE));
		dir.mkdirs();
		return dir;
	}

	/**
	 * 按采样率解码图片，居中裁剪为边长不超过MAX_SIZE的正方形，写入JPEG文件
	 * @return 文件路径，失败为null
	 */
	private String crop(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, options);
			int sampleSize = 1;
			// Doubles the sample while the short side would still be at least MAX_SIZE after one
			// more halving, so the decoded short side stays at or above MAX_SIZE when the source
			// allows. Example: for 3000x4000, 3000/2=1500 and 3000/4=750 are both >= 640, then
			// 3000/8=375 stops the loop at 4, so about 750x1000 is decoded.
			while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
				sampleSize *= 2;
			}
			// Fresh Options turn inJustDecodeBounds off, so this second pass returns real pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = decode(uri, options);
			// Continuing the example, side 750 and offsets 0,125 keep the middle 750x750, which is
			// then scaled to 640x640; images with a shorter side below MAX_SIZE keep that side. If
			// decoding failed, bitmap is null and getWidth throws, and the catch turns that into a
			// null result.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			Bitmap cropped = Bitmap.createScaledBitmap(square, Math.min(side, MAX_SIZE), Math.min(side, MAX_SIZE), true);
			File file = new File(getImageDir(), "MTCrop_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality is 90 of 100; the stream is closed in finally even when compress throws.
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		// A new stream is opened for each pass because the first decode consumes it; both file and
		// content Uris go through the ContentResolver.
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
