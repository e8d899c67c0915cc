/*
 * Collects one value for each required field, sends each field as its own MTFieldModify request,
 * and closes once every field is saved. mFields, mEtValues and mTvStates are index-aligned lists
 * built by initFieldViews, and each request's MTFieldModifyHandler carries its index back. Every
 * reply writes the field's uploadState through setFieldState and calls checkAllUploaded, which
 * acts only once no field is still uploading. mFailMessage carries the latest failure text to that
 * final check.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTField;
import com.norrevex.mantouandroid.bean.MTUploadState;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTFieldModify;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.utils.MTLog;

import java.util.ArrayList;

/**
 * 加入社群的附加条件：逐项填写社群要求的信息，逐项提交（MTFieldModify），
 * 全部提交成功后发送加入/退出社群广播并关闭
 * 传入：DATA_FIELD（ArrayList&lt;MTField&gt;）
 */
public class MTJoinKindConditonsActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener,
		View.OnClickListener {
	private final String TAG = MTJoinKindConditonsActivity.class.getSimpleName();
	public static final String CODE_DATA_FIELD = "DATA_FIELD";

	/**
	 * Filled from the intent extra in getIntentData and read by initFieldViews, so it must be set
	 * before onCreate builds the rows.
	 */
	private ArrayList<MTField> mFields;
	/** 与mFields一一对应的输入框和状态 */
	private ArrayList<EditText> mEtValues = new ArrayList<EditText>();
	/**
	 * Entry i is the state label for mFields.get(i).
	 */
	private ArrayList<TextView> mTvStates = new ArrayList<TextView>();
	/** 最近一次提交失败的提示 */
	private String mFailMessage;

	@SuppressWarnings("unchecked")
	@Override
	protected void getIntentData() {
		// Unchecked cast: the extra must be an ArrayList of MTField.
		mFields = (ArrayList<MTField>) getIntent().getSerializableExtra(CODE_DATA_FIELD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_kind_conditions);
		initView();
		initFieldViews();
	}

	@Override
	protected void initView() {
		super.initView();
		mTopBarView.showBackBtn();
		mTopBarView.setTitle(R.string.sc_join_title);
		mTopBarView.setTopBarClickListener(this);

		findViewById(R.id.btnJoinSubmit).setOnClickListener(this);
	}

	/** 每个附加字段一行 */
	private void initFieldViews() {
		LinearLayout layoutFields = (LinearLayout) findViewById(R.id.layoutJoinFields);
		for (MTField field : mFields) {
			// Inflated with the container as parent but not attached, so the row gets that
			// container's layout params before addView.
			View item = getLayoutInflater().inflate(R.layout.item_join_field, layoutFields, false);
			TextView tvName = (TextView) item.findViewById(R.id.tvFieldName);
			EditText etValue = (EditText) item.findViewById(R.id.etFieldValue);
			// A null field name shows as an empty label and as an empty name in the hint.
			String name = field.customField == null ? "" : field.customField;
			tvName.setText(name);
			etValue.setHint(getString(R.string.sc_join_input_hint, name));
			// Values saved earlier are filled in, so the user only has to edit them.
			if (!TextUtils.isEmpty(field.customFieldValue)) {
				etValue.setText(field.customFieldValue);
			}
			mEtValues.add(etValue);
			mTvStates.add((TextView) item.findViewById(R.id.tvFieldState));
			layoutFields.addView(item);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnJoinSubmit) {
			submit();
		}
	}

	@Override
	public void onTopBarClick(int viewId) {
		if (viewId == R.id.btn_topbar_back) {
			finish();
		}
	}

	/**
	 * 检查每一项不为空，再逐项提交
	 */
	private void submit() {
		int size = mFields.size();
		String[] values = new String[size];
		// All fields are checked before any request goes out, so one empty field stops the whole
		// submit; the first empty one gets focus and a toast naming it. Values are trimmed, so
		// input made only of spaces counts as empty.
		for (int i = 0; i < size; i++) {
			values[i] = mEtValues.get(i).getText().toString().trim();
			if (TextUtils.isEmpty(values[i])) {
				String name = mFields.get(i).customField == null ? "" : mFields.get(i).customField;
				showToast(getString(R.string.sc_join_field_empty, name));
				mEtValues.get(i).requestFocus();
				return;
			}
		}

		mFailMessage = null;
		boolean sent = false;
		for (int i = 0; i < size; i++) {
			MTField field = mFields.get(i);
			// The trimmed value is written into the shared MTField before the request is built
			// from it.
			field.customFieldValue = values[i];
			// Marked uploading before the request is sent, so checkAllUploaded waits for this
			// field's reply.
			setFieldState(i, MTUploadState.uploading);
			MTFieldModify fieldModify = new MTFieldModify();
			// Each request gets its own handler holding its index, so replies can arrive in any
			// order.
			fieldModify.sendRequest(new MTFieldModifyHandler(i, fieldModify), field);
			sent = true;
		}

		// sent stays false only when mFields is empty; checkAllUploaded then finds no field
		// uploading and none failed, and reports success at once.
		if (sent) {
			showProgressDialog(R.string.sc_join_uploading);
		} else {
			checkAllUploaded();
		}
	}

	private void setFieldState(int index, MTUploadState state) {
		// checkAllUploaded reads this model state, so every state change must go through here, not
		// just change the label.
		mFields.get(index).uploadState = state;
		TextView tvState = mTvStates.get(index);
		tvState.setVisibility(View.VISIBLE);
		switch (state) {
		case uploading:
			tvState.setText(R.string.sc_join_uploading);
			tvState.setTextColor(ContextCompat.getColor(this, R.color.color9));
			break;
		case uploadSuccess:
			tvState.setText(R.string.sc_join_upload_success);
			tvState.setTextColor(ContextCompat.getColor(this, R.color.main_txt_color));
			break;
		case uploadFail:
			tvState.setText(R.string.sc_join_upload_fail);
			tvState.setTextColor(ContextCompat.getColor(this, R.color.red));
			break;
		}
	}

	/**
	 * 没有正在提交的项时：全部成功则广播并关闭，否则提示失败
	 */
	private void checkAllUploaded() {
		boolean allSuccess = true;
		for (MTField field : mFields) {
			// A field still waiting ends the check; only the reply that settles the last field
			// goes on to dismiss the dialog.
			if (field.uploadState == MTUploadState.uploading) {
				return;
			}
			if (field.uploadState != MTUploadState.uploadSuccess) {
				allSuccess = false;
			}
		}
		dismissProgressDialog();
		if (allSuccess) {
			showToast(R.string.sc_join_submit_success);
			// 通知社群详情、圈子、我的页面刷新加入状态
			sendBroadcast(new Intent(MTConsts.ACTION_COMMUNITY_JOIN_QUIT));
			finish();
		} else if (!TextUtils.isEmpty(mFailMessage)) {
			// When several fields fail, mFailMessage holds the text from whichever failure reply
			// was handled last.
			showToast(mFailMessage);
		} else {
			showToast(R.string.sc_join_upload_fail);
		}
	}

	/** 单个字段的提交结果 */
	private class MTFieldModifyHandler extends Handler {
		private final int mIndex;
		private final MTFieldModify mFieldModify;

		/**
		 * Built on the UI thread in submit, and the no-argument Handler constructor binds to that
		 * thread's Looper, so replies run on the UI thread one at a time.
		 */
		MTFieldModifyHandler(int index, MTFieldModify fieldModify) {
			mIndex = index;
			mFieldModify = fieldModify;
		}

		@Override
		public void handleMessage(Message msg) {
			MTLog.trace(TAG, "field " + mIndex + " msg.what:" + msg.what + "; status:" + mFieldModify.mStatus);
			switch (msg.what) {
			case MTNetConst.MSG_RESP_OK:
				// A response with status 1 counts as saved; any other status fails the field with
				// the server's message.
				if (mFieldModify.mStatus == 1) {
					setFieldState(mIndex, MTUploadState.uploadSuccess);
				} else {
					mFailMessage = mFieldModify.mMessage;
					setFieldState(mIndex, MTUploadState.uploadFail);
				}
				break;
			case MTNetConst.MSG_NET_NO_OPEN:
				mFailMessage = getString(R.string.hint_no_network);
				setFieldState(mIndex, MTUploadState.uploadFail);
				break;
			default:
				mFailMessage = getString(R.string.network_conn_fail);
				setFieldState(mIndex, MTUploadState.uploadFail);
				break;
			}
			// Called after every reply, so whichever reply arrives last closes the submit.
			checkAllUploaded();
		}
	}
}
