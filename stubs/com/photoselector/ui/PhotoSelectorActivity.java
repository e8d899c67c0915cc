// Stand-in for the photo picker library (com.photoselector.ui.PhotoSelectorActivity): lists the
// image files under the DCIM and Pictures folders of external storage by name.
// Extra "CODE_LIMIT_ONLY"=true: a tap returns that one path as String extra "CODE_RESULT".
// Otherwise several can be ticked, at most 9 minus int extra "CODE_TRANS_COUNT", and the OK
// button returns them as an ArrayList<PhotoModel> under "photos".
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Scans both folders recursively on creation, sorts the files newest-modified first and shows
 * their names in a list whose positions index mFiles, so each returned path matches its row. In
 * multi-pick mode a tap that pushes the checked count above mLimit unticks that row and toasts the
 * limit; with CODE_TRANS_COUNT of 9 or more, mLimit is 0 or below, so no row stays ticked and the
 * toast says 0. Returned photos follow list order, not the order in which they were ticked.
 */
public class PhotoSelectorActivity extends Activity {
    private static final int MAX_PHOTOS = 9;

    private final List<File> mFiles = new ArrayList<File>();
    private ListView mListView;
    private boolean mLimitOnly;
    private int mLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLimitOnly = getIntent().getBooleanExtra("CODE_LIMIT_ONLY", false);
        mLimit = MAX_PHOTOS - getIntent().getIntExtra("CODE_TRANS_COUNT", 0);

        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // 最新的在前
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<String>();
        for (File file : mFiles) {
            names.add(file.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        root.addView(mListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(empty);
        mListView.setEmptyView(empty);
        if (mLimitOnly) {
            mListView.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, names));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    data.putExtra("CODE_RESULT", mFiles.get(position).getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } else {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_multiple_choice, names));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListView.isItemChecked(position) && mListView.getCheckedItemCount() > mLimit) {
                        mListView.setItemChecked(position, false);
                        Toast.makeText(PhotoSelectorActivity.this,
                                "最多选择" + Math.max(mLimit, 0) + "张", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button ok = new Button(this);
            ok.setText("确定");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnPicks();
                }
            });
            root.addView(ok, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
    }

    private void returnPicks() {
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mFiles.size(); i++) {
            if (checked != null && checked.get(i)) {
                photos.add(new PhotoModel(mFiles.get(i).getAbsolutePath()));
            }
        }
        Intent data = new Intent();
        data.putExtra("photos", photos);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Adds the image files under dir, subfolders included. */
    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (isImage(file.getName())) {
                mFiles.add(file);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".webp");
    }
}
