/*
 * A WebView that turns on JavaScript as soon as it is inflated from layout XML, so pages shown in
 * it can run scripts from the start.
 */
package com.norrevex.mantouandroid.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 可全屏播放视频的WebView，配合VideoEnabledWebChromeClient使用。
 * 话题正文依赖JavaScript（图片点击、全屏注入脚本），这里统一开启。
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
    }
}
