/*
 * Lets the user edit one piece of text passed in through the intent, and returns the trimmed
 * result to the caller. getIntentData fills the fields from the extras. onCreate then builds the
 * views in initView and fills the box in initData. The top bar's confirm button, handled in
 * onTopBarClick, validates the text before handing it back under CODE_RESULT with RESULT_OK.
 * Limits above mLimitTag get a six-line box with a live counter that trims input as it is typed,
 * and any positive limit is checked again on confirm.
 */
package com.norrevex.mantouandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.utils.MTCommonUtils;

/**
 * 修改个人信息
 */
public class MTEditActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener {
	private final String TAG = MTEditActivity.class.getSimpleName();
	/**
	 * Intent extra keys: the caller sets ORIGIN_TEXT, HINT_TEXT, ALLOW_NULL, LIMIT_COUNT and
	 * TITLE, and reads the edited text back from RESULT.
	 */
	public static final String CODE_ORIGIN_TEXT = "ORIGIN_TEXT";
	public static final String CODE_HINT_TEXT = "HINT_TEXT";
	public static final String CODE_ALLOW_NULL = "ALLOW_NULL";
	public static final String CODE_LIMIT_COUNT = "LIMIT_COUNT";
	public static final String CODE_RESULT = "RESULT";
	public static final String CODE_TITLE = "TITLE";
	
	/** 主题 */
	private String mTitle;
	/** 数据 */
	private String mHintText;
	private String mOriginText;
	private boolean mIsAllowNull;
	private int mLimitCount;
	/**
	 * True only when the title equals the edit_nickname string; the confirm check then counts with
	 * MTCommonUtils.getWordCount instead of String.length.
	 */
	private boolean mIsDifferChinese;
	private EditText mEtEditText;
	private TextView mTvLimitNum;
	/**
	 * Threshold for the editing style: a limit of 31 or more gets the counter and live trimming,
	 * while a limit of 30 or less is only checked on confirm.
	 */
	private final int mLimitTag = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		initView();
		initData();
	}

	@Override
	protected void getIntentData() {
		mHintText = getIntent().getStringExtra(MTEditActivity.CODE_HINT_TEXT);
		mOriginText = getIntent().getStringExtra(MTEditActivity.CODE_ORIGIN_TEXT);
		// Empty input is refused unless ALLOW_NULL is passed as true, and a missing LIMIT_COUNT
		// gives 0, which turns off every length check.
		mIsAllowNull = getIntent().getBooleanExtra(MTEditActivity.CODE_ALLOW_NULL, false);
		mLimitCount = getIntent().getIntExtra(MTEditActivity.CODE_LIMIT_COUNT, 0);
		mTitle = getIntent().getStringExtra(MTEditActivity.CODE_TITLE);
		// 是否区分中文字符
		if ( getString(R.string.edit_nickname).equals( mTitle ) ) {
			mIsDifferChinese = true;
		}
	}
	
	private void initData() {
		// Existing text takes priority, and then the hint is not set. The cursor is placed at the
		// end of the text as shown, which the limit watcher may have cut shorter.
		if ( !TextUtils.isEmpty(mOriginText) ) {
			mEtEditText.setText(mOriginText);
			mEtEditText.setSelection(mEtEditText.getText().length());
		} else if ( !TextUtils.isEmpty(mHintText) ) {
			mEtEditText.setHint(mHintText);
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);
		mTopBarView.showRightBtnText(R.string.besure);
		// mTitle and mLimitCount must already hold the intent values here, so getIntentData has to
		// run before initView.
		if ( !TextUtils.isEmpty(mTitle) ) {
			mTopBarView.setTitle(mTitle);
		}
		
		mEtEditText = (EditText) findViewById(R.id.etEditText);
		mTvLimitNum = (TextView) findViewById(R.id.tvLimitNumber);
		if ( mLimitCount > mLimitTag ) {
			mEtEditText.setLines(6);
			mTvLimitNum.setVisibility(View.VISIBLE);
			mEtEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					int len = s.toString().length();
					mTvLimitNum.setText(len + "/" + mLimitCount);
					// Deleting from the Editable fires this watcher again, so over-long input
					// shrinks one character per pass until it fits. With a limit of 50, a 51st
					// character shows 51/50, is removed, and the next pass shows 50/50.
					if( len > mLimitCount ) {
						s.delete(len - 1, len);
					}
				}
			});
		} else {
			mEtEditText.setMinLines(1);
		}
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			// Leaves without calling setResult, so only the confirm path hands text back.
			finish();
			break;
		case R.id.btn_topbar_btn1:
			// Trimmed before checking, so text of only spaces counts as empty.
			String result = mEtEditText.getText().toString().trim();
			if (!mIsAllowNull) {
				if ( TextUtils.isEmpty(result) ) {
					MTEditActivity.this.showToast(R.string.hint_content_null);
					return;
				}
			}
			
			// A limit of 0 or less skips both length checks.
			if ( mLimitCount > 0 ) {
				if ( !mIsDifferChinese ) {
					if (result.length() > mLimitCount) {
						MTEditActivity.this.showToast("限制" + mLimitCount + "个字");
						return;
					}
				}
				else if (MTCommonUtils.getWordCount(result) > mLimitCount) {
					MTEditActivity.this.showToast("限制" + mLimitCount + "个字符");
					return;
				}
			}
			
			MTCommonUtils.hideInputState(this);
			Intent intent = new Intent();
			intent.putExtra(CODE_RESULT, result);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
