/*
 * Shows a one-time, full-width guide overlay as a separate window over an activity. Each setGuide
 * checks and clears a per-key first-run flag in MTConfig, inflates the given layout and adds it
 * through the activity's WindowManager. A tap on the overlay removes it, and the overload with a
 * timer also removes it once that delay has passed. MTViewUtil is a single eager instance with no
 * state besides its log tag.
 */
package com.norrevex.mantouandroid.utils;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norrevex.mantouandroid.MTApplication;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;

/**
 * 描述：小引导页
 */
public class MTViewUtil {
    private static final MTViewUtil viewUtil = new MTViewUtil();
    private final String TAG = MTViewUtil.class.getSimpleName();

    private MTViewUtil() {
    }

    public static MTViewUtil getInstance() {
        return viewUtil;
    }

    /**
     * 显示引导使用说明（点击后隐藏遮罩,仅生效一次）
     * @param activity 当前关联的activity
     * @param layoutId 遮罩的view的layoutId
     * @param key 更该页面对应的key，保证一次
     */
    public void setGuide(final Activity activity,int layoutId, String key) {
        // The flag is stored as false before anything is shown, so it is spent even if inflating
        // or adding the view then throws.
        if (MTConfig.getActivityFirst(key)){
            MTConfig.setActivityFirst(key,false);
            final WindowManager windowManager = activity.getWindowManager();
            final View viewGuide = View.inflate(activity, layoutId, null);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Anchored bottom-left, with its height set to the screen height minus the status bar,
            // the overlay covers everything below the status bar; on a 1920 px screen with a 63 px
            // bar it is 1857 px tall.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams.width = MTApplication.getScreenWidth();
            layoutParams.height = MTApplication.getScreenHeight() - MTApplication.getStatusBarHeight();
            // Adding makes the view its own application window above the activity's content, so it
            // must be removed through this same WindowManager.
            windowManager.addView(viewGuide, layoutParams);

            viewGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    windowManager.removeView(viewGuide);
                }
            });
        }
    }

    /**
     * 显示引导使用说明（指定时间隐藏遮罩 或 点击后隐藏遮罩）
     * @param activity 当前关联的activity
     * @param layoutId 遮罩的view的layoutId
     * @param key 更该页面对应的key，保证一次
     * @param timer 遮罩显示时间
     */
    public void setGuide(final Activity activity,int layoutId, String key, long timer) {
        if (MTConfig.getActivityFirst(key)){
            MTConfig.setActivityFirst(key,false);
            final WindowManager windowManager = activity.getWindowManager();
            final View viewGuide = View.inflate(activity, layoutId, null);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            layoutParams.width = MTApplication.getScreenWidth();
            layoutParams.height = MTApplication.getScreenHeight() - MTApplication.getStatusBarHeight();
            windowManager.addView(viewGuide, layoutParams);

            // new Handler() binds to the calling thread's Looper, so this overload must be called
            // from a thread that has one, usually the main thread; timer is the delay in
            // milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A tap may already have removed the view before the delay ends. On SDKs at or
                    // above VERSION_SDK19, isAttachedToWindow guards against a second removal; on
                    // older ones, the IllegalArgumentException from removing a detached view is
                    // caught.
                    if (Build.VERSION.SDK_INT >= MTConsts.VERSION_SDK19) {
                        if (viewGuide.isAttachedToWindow()) {
                            windowManager.removeView(viewGuide);
                        }
                    } else {
                        try {
                            windowManager.removeView(viewGuide);
                        } catch(IllegalArgumentException e) {
                            //避免此异常直接导致app异常
                            MTLog.error(TAG,"e.getMessage:"+e.getMessage());
                        }
                    }
                }
            }, timer);

            viewGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    windowManager.removeView(viewGuide);
                }
            });
        }
    }
}
