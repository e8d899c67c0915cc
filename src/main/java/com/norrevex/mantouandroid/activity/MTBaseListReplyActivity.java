/*
 * Adds a bottom reply bar to list screens. showReplyPart hides the optional button row, shows the
 * input, focuses it and opens the keyboard, and hideReplyPart reverses these steps. The back key
 * closes an open reply bar before it leaves the screen. Subclasses handle the send button in
 * onClick, and initView must run first because both methods use the views it finds.
 */
package com.norrevex.mantouandroid.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.utils.MTCommonUtils;

/**
 * 列表页，并且具有评论功能的基类，用于代码复用
 */
public abstract class MTBaseListReplyActivity extends MTBaseListActivity
		implements
			View.OnClickListener
{
	//底部评论的布局
	protected LinearLayout mLayoutReplyBottom;
	//回复文本框
	protected EditText mEtReplyBottom;
	//评论底部布局（包含回复分享点赞）
	protected LinearLayout mLayoutBtnsBottom;
	//回复按钮
	protected Button mBtnSendBottom;

	@Override
	protected void initView()
	{
		super.initView();

		// The button row may be missing from the layout, since it is null-checked later, but the
		// reply layout, send button and text field must exist, or later calls on them would throw.
		mLayoutReplyBottom = (LinearLayout) findViewById(R.id.layoutReplyBottom);
		mLayoutBtnsBottom = (LinearLayout) findViewById(R.id.layoutBtnsBottom);

		//回复按钮
		mBtnSendBottom = (Button) findViewById(R.id.btnSendBottom);
		//为回复按钮绑定点击事件
		mBtnSendBottom.setOnClickListener(this);

		mEtReplyBottom = (EditText) findViewById(R.id.etReplyBottom);
	}

	/**
	 * 显示底部的评论和发送区域
	 * @param hint 在文本框中显示的提示信息 可以为null，用默认的
	 */
	protected void showReplyPart(String hint)
	{
		if(mLayoutBtnsBottom != null){
			mLayoutBtnsBottom.setVisibility(View.GONE);
		}
		mLayoutReplyBottom.setVisibility(View.VISIBLE);

		// 如果有自定义的文本框内容，则显示自定义的，否则显示默认的
		if (hint != null)
		{
			// A null hint keeps whatever hint is currently set, so an earlier custom hint stays
			// until it is replaced.
			mEtReplyBottom.setHint(hint);
		}
		mEtReplyBottom.requestFocus();

		//显示软键盘
		MTCommonUtils.showInputState(MTBaseListReplyActivity.this);
	}

	/**
	 * 显示底部的评论和发送区域
	 */
	protected void showReplyPart()
	{
		showReplyPart(null);
	}

	/**
	 * 隐藏底部的评论和发送区域
	 */
	protected void hideReplyPart()
	{
		//隐藏软键盘
		MTCommonUtils.hideInputState(this);

		if(mLayoutBtnsBottom != null){
			mLayoutBtnsBottom.setVisibility(View.VISIBLE);
		}
		mLayoutReplyBottom.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// A back press with the bar open only closes the bar; a second press leaves the screen.
		if (mLayoutReplyBottom.getVisibility() == View.VISIBLE)
		{
			hideReplyPart();
		}else {
			super.onBackPressed();
		}

	}
}
