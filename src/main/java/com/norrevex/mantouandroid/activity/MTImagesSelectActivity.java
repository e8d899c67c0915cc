/*
 * Lists the image files found under the public DCIM and Pictures folders in a grid and returns the
 * ones the user picked. onCreate scans both trees on the spot, hands the path list to
 * MTImageAdapter and shows the empty hint when nothing was found. The selection lives in the
 * adapter's mSelImg and is read back only when the top bar reports btn_topbar_btn1.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.adapter.MTImageAdapter;
import com.norrevex.mantouandroid.config.MTConsts;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地图片多选：列出外部存储DCIM、Pictures目录下的图片，
 * 点击完成后以RESULT_OK返回选中的路径（CODE_RESULT，ArrayList&lt;String&gt;）
 */
public class MTImagesSelectActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener {
	private MTImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_select);
		initView();

		ArrayList<String> paths = new ArrayList<String>();
		// DCIM paths come before Pictures paths; inside a folder the order is whatever listFiles
		// returns.
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
		scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
		mAdapter = new MTImageAdapter(this, paths, R.layout.item_images_select);
		((GridView) findViewById(R.id.gvImages)).setAdapter(mAdapter);
		findViewById(R.id.tvImagesEmpty).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initView() {
		super.initView();
		mTopBarView.showBackBtn();
		mTopBarView.setTitle(R.string.sc_images_title);
		mTopBarView.showRightBtnText(R.string.sc_images_done);
		mTopBarView.setTopBarClickListener(this);
	}

	/**
	 * Walks the tree depth-first and appends matches to paths; a null directory, or one whose
	 * listFiles returns null, is skipped without notice.
	 */
	private static void scanDir(File dir, ArrayList<String> paths) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-casing makes the extension test case-insensitive, so PHOTO.JPG matches.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				scanDir(file, paths);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onTopBarClick(int viewId) {
		switch (viewId) {
		case R.id.btn_topbar_back:
			finish();
			break;
		case R.id.btn_topbar_btn1:
			// At least one image must be selected; with none, the page stays open and shows a
			// toast.
			if (mAdapter.mSelImg.isEmpty()) {
				showToast(R.string.sc_images_none_selected);
				return;
			}
			Intent intent = new Intent();
			// Copied into a new ArrayList because putStringArrayListExtra takes that type.
			intent.putStringArrayListExtra(MTConsts.CODE_RESULT, new ArrayList<String>(mAdapter.mSelImg));
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
