/*
 * Moves a web page's fullscreen video view into a separate container and back. onShowCustomView
 * stores the video view and its callback, hides the normal content and attaches the video to the
 * container. onHideCustomView reverses those steps, clears what was stored and tells the web
 * engine the view is gone. The isVideoFullscreen flag links the two calls so only one video is
 * shown at a time, and the optional ToggledFullscreenCallback is told after each switch.
 */
package com.norrevex.mantouandroid.View;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * 支持网页视频全屏的WebChromeClient：进入全屏时隐藏普通内容视图，把视频视图放入全屏容器；
 * 退出时还原，并通过ToggledFullscreenCallback通知（横竖屏、全屏标志由调用者处理）。
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Receives true after a video is placed in the container and false after it has been removed
     * and the engine notified.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;

    /**
     * True from an accepted onShowCustomView until the next onHideCustomView; videoView and
     * videoViewCallback are set only while it is true.
     */
    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * @param activityNonVideoView 非全屏时显示的内容视图
     * @param activityVideoView    全屏视频的容器（平时为空）
     * @param loadingView          视频加载中显示的视图（未使用，调用者传null）
     * @param webView              所属的WebView（视频视图由它通过onShowCustomView交给本类）
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                       View loadingView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (isVideoFullscreen || activityVideoView == null) {
            // 已经在全屏或没有容器：拒绝新的全屏视图
            callback.onCustomViewHidden();
            return;
        }
        // The view and callback are kept so onHideCustomView can detach this exact view and report
        // the hide back to the engine.
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.INVISIBLE);
        }
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; the call is handled exactly like the two-argument
        // version.
        onShowCustomView(view, callback);
    }

    /**
     * 退出全屏；没有视频在全屏时什么也不做
     */
    @Override
    public void onHideCustomView() {
        // Guards against a hide without a matching show, so a second hide never removes or
        // notifies twice.
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        if (activityVideoView != null) {
            activityVideoView.setVisibility(View.INVISIBLE);
            activityVideoView.removeView(videoView);
        }
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.VISIBLE);
        }
        videoView = null;
        // The field is cleared before the callback runs, so nothing stored here still refers to
        // the finished video if the callback calls back into this class.
        CustomViewCallback callback = videoViewCallback;
        videoViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }
}
