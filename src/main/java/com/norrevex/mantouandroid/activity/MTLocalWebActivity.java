/*
 * Shows a web page in a portrait WebView with JavaScript on, loading a bundled asset file named by
 * WEB_NAME or, failing that, the address in WEB_URL. Intent extras also give a fixed bar title,
 * the flag passed to MTWebViewClient, and whether the page reloads when the screen pauses. With no
 * title extra, the bar takes the page's own title once it loads. The static isActive is true from
 * onResume until onStop.
 */
package com.norrevex.mantouandroid.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.utils.MTWebViewClient;

/**
 * 显示 android 资源本地网页或网络地址的页面
 * 
 */
@SuppressLint("JavascriptInterface")
public class MTLocalWebActivity extends MTBaseActivity implements MTTopBarView.OnTopBarClickListener {
	private final String TAG = MTLocalWebActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance; onResume sets it and onStop clears it.
	 */
	public static boolean isActive = false;
	public static final String WEB_NAME = "web_name";
	public static final String WEB_URL = "web_url";
	public static final String WEB_ISRETURN = "web_IsReturn";
	public static final String WELCOPMEPAGE = "welcomePage";
	public static final String WEB_TITLE = "web_title";
	public static final String WEB_FLAG = "web_flag";
	public static final String CODE_IS_AUDIO = "IS_AUDIO";

	private WebView mWebView;
	private String mTitle;
	private boolean mIsAudio;
	public MTWebViewClient mWebViewClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_local_web);
		mWebViewClient = new MTWebViewClient(this);
		mTitle = getIntent().getStringExtra(WEB_TITLE);
		mIsAudio = getIntent().getBooleanExtra(CODE_IS_AUDIO, false);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		if (!TextUtils.isEmpty(mTitle)) {
			mTopBarView.setTitle(mTitle);
		}
		mTopBarView.showBackBtn();
		mTopBarView.setTopBarClickListener(this);
		mWebView = (WebView) findViewById(R.id.ww_content);
		String url = "";
		String fileName = getIntent().getStringExtra(WEB_NAME);
		String weburl = getIntent().getStringExtra(WEB_URL);
		if (!TextUtils.isEmpty(fileName)) {
			url = "file:///android_asset/" + fileName;
		} else if (!TextUtils.isEmpty(weburl)) {
			url = weburl;
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebViewClient.setmActivity(this);
		// WEB_FLAG defaults to -1 when the extra is absent.
		mWebViewClient.setFlag(getIntent().getIntExtra(WEB_FLAG, -1));
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.loadUrl(url);
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's title is used only when no WEB_TITLE extra was given, so a caller's
				// title is never overwritten.
				if (TextUtils.isEmpty(mTitle)) {
					mTopBarView.setTitle(title);
				}
			}
		};
		mWebView.setWebChromeClient(chromeClient);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only when the CODE_IS_AUDIO extra is true does the page reload each time the activity
		// pauses.
		if (mIsAudio) {
			mWebView.reload();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared in onStop, not onPause, so isActive stays true while the screen is paused but
		// still visible.
		isActive = false;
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

}
