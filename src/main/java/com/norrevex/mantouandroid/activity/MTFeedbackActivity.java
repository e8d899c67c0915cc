/*
 * Collects feedback text and an optional contact field and sends both to Bugtags as one string.
 * initView points the top bar at onTopBarClick. Pressing send disables the button, refuses empty
 * content, hides the keyboard and submits. It then closes the screen 600 ms later with a thank-you
 * toast.
 */
package com.norrevex.mantouandroid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bugtags.library.Bugtags;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;

/**
 * 反馈
 */
public class MTFeedbackActivity extends MTBaseActivity implements View.OnClickListener, MTTopBarView.OnTopBarClickListener {
	private final String TAG = MTFeedbackActivity.class.getSimpleName();
	private EditText mEtContent;
	private EditText mEtContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		mTopBarView.setTitle(R.string.feedback_title);
		mTopBarView.showBackBtn();
		mTopBarView.showRightBtnText(R.string.action_send);
		mTopBarView.setTopBarClickListener(this);
		mEtContent = (EditText)findViewById(R.id.etContent);
		mEtContact = (EditText)findViewById(R.id.etContact);
	}
	
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.btn_topbar_back:
			MTLog.trace(TAG, "点击了返回按钮");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			finish();
			break;
		case R.id.btn_topbar_btn1:
			MTLog.trace(TAG, "点击了提交按钮");
			// Disabled first so repeated taps cannot send twice; it is re-enabled only for empty
			// content and otherwise stays off until the screen closes.
			mTopBarView.setBtnRight1Enable(false);
			String content = mEtContent.getText().toString().trim();
			if ( TextUtils.isEmpty(content) ) {
				showToast(R.string.hint_content_null);
				mTopBarView.setBtnRight1Enable(true);
				return;
			}
			// The contact is optional, so an empty one still produces a message that starts with
			// "Tel:; content:".
			String tel = mEtContact.getText().toString().trim();
			MTCommonUtils.hideInputState(this);
			Bugtags.sendFeedback("Tel:" + tel + "; content:" + content);
			// The toast and finish run 600 ms after the send call returns, on the looper of the
			// thread that handled the click.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showToast(R.string.thanks_your_feedback);
					MTFeedbackActivity.this.finish();
				}
			}, 600);
			break;
		}
	}
}
