/*
 * Routes link clicks inside a WebView. Web and file URLs are reloaded in the same view, and any
 * other URL is sent as an ACTION_VIEW intent through the held Activity.
 */
package com.norrevex.mantouandroid.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内置浏览器的 WebViewClient: http/https 链接在当前 WebView 中打开,
 * 其他协议 (tel:, mailto: 等) 交给系统处理
 */
public class MTWebViewClient extends WebViewClient {

    private final String TAG = MTWebViewClient.class.getSimpleName();
    private Activity mActivity;
    // 页面标识 (MTLocalWebActivity.WEB_FLAG), 默认 -1
    private int mFlag = -1;

    public MTWebViewClient(Activity activity) {
        mActivity = activity;
    }

    public void setmActivity(Activity activity) {
        mActivity = activity;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")) {
            view.loadUrl(url);
            return true;
        }
        // The method returns true even with no activity or no matching app, so the WebView never
        // tries to load a non-web scheme itself.
        if (mActivity != null) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // The flag is used only in this log line.
                MTLog.error(TAG, "no app for url: " + url + ", flag: " + mFlag);
            }
        }
        return true;
    }
}
