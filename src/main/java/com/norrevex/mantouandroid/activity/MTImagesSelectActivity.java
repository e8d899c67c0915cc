package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.adapter.MTImageAdapter;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.utils.MTLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 本地图片多选：列出相册（MediaStore）及外部存储DCIM、Pictures目录下的图片，
 * 点击完成后以RESULT_OK返回选中的路径（CODE_RESULT，ArrayList&lt;String&gt;）
 */
public class MTImagesSelectActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener,
		MTImageAdapter.OnSelectImageListener {
	private final String TAG = MTImagesSelectActivity.class.getSimpleName();

	private static final int REQUEST_CODE_PERMISSION = 1;
	/** 扫描目录的最大深度 */
	private static final int MAX_SCAN_DEPTH = 4;

	private GridView mGvImages;
	private TextView mTvEmpty;
	private MTImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_select);
		initView();

		// 先读取当前可访问的图片，获得读取权限后再重新读取
		loadImages();
		String permission = getReadPermission();
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_PERMISSION);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mTopBarView.showBackBtn();
		mTopBarView.setTitle(R.string.sc_images_title);
		mTopBarView.showRightBtnText(R.string.sc_images_done);
		mTopBarView.setTopBarClickListener(this);

		mGvImages = (GridView) findViewById(R.id.gvImages);
		mTvEmpty = (TextView) findViewById(R.id.tvImagesEmpty);
	}

	private static String getReadPermission() {
		return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: "android.permission.READ_EXTERNAL_STORAGE";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	/** 在子线程中读取图片列表 */
	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> paths = queryImages();
				mLoadHandler.obtainMessage(0, paths).sendToTarget();
			}
		}).start();
	}

	private Handler mLoadHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			ArrayList<String> paths = (ArrayList<String>) msg.obj;
			mAdapter = new MTImageAdapter(MTImagesSelectActivity.this, paths, R.layout.item_images_select);
			mAdapter.setSelectImageListener(MTImagesSelectActivity.this);
			mGvImages.setAdapter(mAdapter);
			clickImage();

			if (paths.isEmpty()) {
				mTvEmpty.setText(R.string.sc_images_empty);
				mTvEmpty.setVisibility(View.VISIBLE);
			} else {
				mTvEmpty.setVisibility(View.GONE);
			}
		}
	};

	/** 相册和DCIM、Pictures目录下的图片，按修改时间从新到旧 */
	private ArrayList<String> queryImages() {
		Set<String> pathSet = new LinkedHashSet<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					pathSet.add(path);
				}
			}
		} catch (Exception e) {
			MTLog.printExceptionStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pathSet, 0);
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pathSet, 0);

		ArrayList<String> paths = new ArrayList<String>(pathSet);
		final Map<String, Long> modified = new HashMap<String, Long>();
		for (String path : paths) {
			modified.put(path, new File(path).lastModified());
		}
		Collections.sort(paths, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				long l = modified.get(lhs), r = modified.get(rhs);
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		MTLog.trace(TAG, "images found:" + paths.size());
		return paths;
	}

	private void scanDir(File dir, Set<String> pathSet, int depth) {
		if (dir == null || depth > MAX_SCAN_DEPTH) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scanDir(file, pathSet, depth + 1);
			} else if (isImage(name)) {
				pathSet.add(file.getAbsolutePath());
			}
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
				|| lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp");
	}

	/** 选中状态变化：更新完成按钮上的数目 */
	@Override
	public void clickImage() {
		View btn = mTopBarView.getRightBtn1();
		if (btn instanceof TextView) {
			int count = mAdapter == null ? 0 : mAdapter.sSelImg.size();
			((TextView) btn).setText(count > 0 ? getString(R.string.sc_images_done_format, count)
					: getString(R.string.sc_images_done));
		}
	}

	@Override
	public void onTopBarClick(int viewId) {
		switch (viewId) {
		case R.id.btn_topbar_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_topbar_btn1:
			if (mAdapter == null || mAdapter.sSelImg.isEmpty()) {
				showToast(R.string.sc_images_none_selected);
				return;
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra(MTConsts.CODE_RESULT, new ArrayList<String>(mAdapter.sSelImg));
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
