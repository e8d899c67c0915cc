package com.norrevex.mantouandroid.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像、社群logo的取图页面：打开相机或相册，取回图片后居中裁剪为正方形，
 * 写入JPEG文件，以RESULT_OK返回文件路径（CODE_RESULT）。没有自己的界面。
 * 传入：CODE_OPEN_WHICH = TYPE_OPEN_CAMERA(102) 相机 / TYPE_OPEN_ALBUM(101) 相册
 */
public class MTImageCropActivity extends MTBaseActivity {
	private final String TAG = MTImageCropActivity.class.getSimpleName();

	private static final int REQUEST_CODE_ALBUM = 1;
	private static final int REQUEST_CODE_CAMERA = 2;
	/** 裁剪后图片的最大边长 */
	private static final int MAX_SIZE = 640;
	private static final String STATE_PHOTO_PATH = "STATE_PHOTO_PATH";

	private int mOpenWhich;
	/** 相机拍照输出的文件，相机不接受文件Uri时为null（只取回缩略图） */
	private File mPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 被系统回收后重建：相机或相册已经打开过，等待onActivityResult
			String path = savedInstanceState.getString(STATE_PHOTO_PATH);
			mPhotoFile = path == null ? null : new File(path);
			return;
		}
		if (mOpenWhich == MTConsts.TYPE_OPEN_CAMERA) {
			openCamera();
		} else {
			openAlbum();
		}
	}

	@Override
	protected void getIntentData() {
		mOpenWhich = getIntent().getIntExtra(MTConsts.CODE_OPEN_WHICH, MTConsts.TYPE_OPEN_ALBUM);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString(STATE_PHOTO_PATH, mPhotoFile.getAbsolutePath());
		}
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		} catch (ActivityNotFoundException e) {
			// 没有相册应用时用文档选择器
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startForResult(intent, REQUEST_CODE_ALBUM);
		}
	}

	private void openCamera() {
		mPhotoFile = new File(getImageDir(), "MTCamera_" + System.currentTimeMillis() + ".jpg");
		try {
			startActivityForResult(MTCreateSubjectActivity.getTakePickIntent(mPhotoFile), REQUEST_CODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			cancelWithHint();
		} catch (RuntimeException e) {
			// Android 7.0以上不允许向外传递file://（FileUriExposedException），改为取回相机返回的缩略图
			MTLog.printExceptionStackTrace(e);
			mPhotoFile = null;
			startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
		}
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			cancelWithHint();
		}
	}

	private void cancelWithHint() {
		showToast(R.string.sc_crop_no_app);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			deletePhotoFile();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String resultPath = null;
		switch (requestCode) {
		case REQUEST_CODE_ALBUM:
			if (data != null && data.getData() != null) {
				resultPath = cropUri(data.getData());
			}
			break;
		case REQUEST_CODE_CAMERA:
			if (mPhotoFile != null && mPhotoFile.length() > 0) {
				resultPath = cropUri(Uri.fromFile(mPhotoFile));
			} else if (data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				// 没有输出文件时相机在data中返回缩略图
				resultPath = cropBitmap((Bitmap) data.getExtras().get("data"), 0);
			}
			deletePhotoFile();
			break;
		}

		if (resultPath == null) {
			showToast(R.string.sc_crop_fail);
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra(MTConsts.CODE_RESULT, resultPath);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void deletePhotoFile() {
		if (mPhotoFile != null && mPhotoFile.exists()) {
			mPhotoFile.delete();
		}
	}

	/** 图片存放目录，外部存储不可用时用应用缓存目录 */
	private File getImageDir() {
		String path = MTCommonUtils.getAbsPath(MTConsts.DIR_CACHE_IMAGE);
		File dir = path == null ? getCacheDir() : new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 按采样率解码图片（短边不小于MAX_SIZE），再裁剪
	 * @return 裁剪后的文件路径，失败为null
	 */
	private String cropUri(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(uri, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int side = Math.min(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (side / (sampleSize * 2) >= MAX_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(uri, options);
		if (bitmap == null) {
			return null;
		}
		return cropBitmap(bitmap, readRotation(uri));
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/** 读取照片EXIF中的旋转角度 */
	private int readRotation(Uri uri) {
		InputStream in = null;
		try {
			ExifInterface exif;
			if ("file".equals(uri.getScheme())) {
				exif = new ExifInterface(uri.getPath());
			} else if (android.os.Build.VERSION.SDK_INT >= 24) {
				in = getContentResolver().openInputStream(uri);
				exif = new ExifInterface(in);
			} else {
				return 0;
			}
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 居中裁剪为正方形，边长不超过MAX_SIZE，按需旋转，写入JPEG文件
	 * @return 文件路径，失败为null
	 */
	private String cropBitmap(Bitmap bitmap, int rotation) {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (side <= 0) {
			return null;
		}
		Matrix matrix = new Matrix();
		if (side > MAX_SIZE) {
			float scale = MAX_SIZE / (float) side;
			matrix.postScale(scale, scale);
		}
		if (rotation != 0) {
			matrix.postRotate(rotation);
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side, matrix, true);

		File file = new File(getImageDir(), "MTCrop_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			out.flush();
		} catch (IOException e) {
			MTLog.printExceptionStackTrace(e);
			return null;
		} finally {
			closeQuietly(out);
			if (cropped != bitmap) {
				cropped.recycle();
			}
			bitmap.recycle();
		}
		MTLog.trace(TAG, "crop result:" + file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
