/*
 * Shows the "more" page of the personal center. It has a top bar whose back button closes the
 * screen and a drafts row. Tapping the drafts row writes a trace log line, records an analytics
 * event and opens the draft box.
 */
package com.norrevex.mantouandroid.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：个人中心>更多
 */
public class MTPersonMoreActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener, View.OnClickListener{
	private final String TAG = MTPersonMoreActivity.class.getSimpleName(); 
	private LinearLayout layoutDrafts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up layoutDrafts in it.
		setContentView(R.layout.activity_person_more);
		
		initView();
	}

	@Override
	protected void initView() {
		super.initView();

		mTopBarView.setTitle(getString(R.string.more));
		mTopBarView.setTopBarClickListener(this);
		mTopBarView.showBackBtn();
		
		layoutDrafts = (LinearLayout)findViewById(R.id.layoutDrafts);
		layoutDrafts.setOnClickListener(this);
	}

	@Override
	public void onTopBarClick(int resId) {
		switch (resId) {
		case R.id.btn_topbar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDrafts:// 进入我的草稿箱
			MTLog.trace(TAG, "点击了进入我的草稿箱按钮");
			// The analytics event is recorded before navigation, so the tap is counted even though
			// this screen then hands over to the draft box.
			MobclickAgent.onEvent(this, MTConsts.EVENT_PROFILE_DRAFT);
			MTActionUtils.goMyDraft(this);
			break;
		default:
			break;
		}
	}
}
