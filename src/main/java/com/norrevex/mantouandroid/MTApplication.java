/*
 * Bootstraps process-wide services at app start and exposes static accessors for the context,
 * resources and screen metrics. onCreate stores the application context and resources in static
 * fields first, because the version lookup, the push alias setup and the metric getters all read
 * them. It then sets up push notifications, preferences, logging, image loading, a crash handler
 * and crash reporting, and binds the push alias to the current user id. initJpushUserTag is public
 * and static, so it can be called again with a new id; a value below 1 clears the alias and stops
 * push.
 */
package com.norrevex.mantouandroid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.utils.MTLog;
import com.norrevex.mantouandroid.utils.MTPreferences;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Set;

public class MTApplication extends Application {


    private final static String TAG = MTApplication.class.getSimpleName();


    //应用程序上下文引用
    private static Context mContext;
    private static Resources mResources;

    //宽度 APP版本
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sStatusBarHeight;

    public static String sAppName;
    public static int sAppVersionCode;
    public static String sAppVersionName;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        mResources = getResources();
        //初始化APP基本数据
        initBasicData();
        //初始化设置选项
        initSettingOption();
        //初始化联网框架
        MTNetEngine.init(mContext);
        //JPush各种初始化设置.
        JPushInterface.init(this);

        JPushInterface.setDebugMode(true);

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.icon;
        JPushInterface.setDefaultPushNotificationBuilder(builder);

        // Limits how many of this app's notifications JPush keeps in the notification bar to 4.
        JPushInterface.setLatestNotificationNumber(mContext, 4);
        MTPreferences.initPreferences(mContext);
        MTLog.init();

        initUmeng();
        initImageLoader(getApplicationContext());
        //exception handler
        final StringBuilder sb = new StringBuilder();
        sb.append("Software version is " + sAppVersionName + "; ");
        sb.append("API Version code is " + Build.VERSION.SDK_INT + "; ");
        sb.append("Model is " + Build.BRAND + "-" + Build.MODEL + ";");
        sb.append("UserId -" + MTConfig.getUserId() + ";");
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);

                sb.append(sw.toString());
                MTLog.error(TAG, "Catch Exception:" + sb.toString());
                // The process is killed right after logging, and because the default handler was
                // replaced rather than chained, the platform's own crash handling never runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        // Logs the device header at every startup, even when nothing crashes.
        MTLog.error(TAG, sb.toString());

        // 设置Jpush的tag信息
        initJpushUserTag(MTConfig.getUserId());

        // 添加bugtags
        BugtagsOptions options = new BugtagsOptions.Builder().
                trackingLocation(true).trackingCrashLog(true).trackingConsoleLog(true).
                trackingUserSteps(true).versionName(sAppVersionName).build();
        Bugtags.start("", this, 1, options);

    }

    /**
     * NORM_PRIORITY - 2 (that is, 3) runs loader threads below normal priority, LIFO serves the
     * most recently requested image first, and disk cache files are named by the MD5 of the URL.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void initJpushUserTag(int userId) {
        MTLog.trace(TAG, "initJpushUserTag userId:" + userId);
        // Any id below 1, e.g. 0 on logout, clears the alias, stops push delivery and removes
        // notifications already shown.
        if (userId < 1) {
            JPushInterface.setAlias(mContext, "", new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    MTLog.trace(TAG, "int i : " + i + "" + s + "; set:" + set);
                }
            });
            JPushInterface.stopPush(mContext);
            JPushInterface.clearAllNotifications(mContext);
        } else if ("http://service.app.example/app_service/api/community/join/community".contains("")) {//开发环境
            // The alias is a fixed prefix plus the id, e.g. user 42 becomes norrevex_dev_42;
            // resumePush undoes an earlier stopPush from the below-1 branch.
            JPushInterface.setAlias(mContext, "norrevex_dev_" + userId, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    MTLog.trace(TAG, "int i : " + i + "" + s + "; set:" + set);
                }
            });
            JPushInterface.resumePush(mContext);
        } else {//线上环境
            JPushInterface.setAlias(mContext, "norrevex_" + userId, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    MTLog.trace(TAG, "int i : " + i + "" + s + "; set:" + set);
                }
            });
            JPushInterface.resumePush(mContext);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MTLog.trace(TAG, "onTerminate() is called");
        //注销user tag
        initJpushUserTag(0);
    }

    private void initBasicData() {
        //设置软件名
        sAppName = mContext.getString(R.string.app_name);
        //设置版本信息
        try {
            // On NameNotFoundException the version code stays 0 and the version name stays null,
            // and that null later appears in the crash header and the Bugtags options.
            PackageInfo appPi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            sAppVersionCode = appPi.versionCode;
            sAppVersionName = appPi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MTLog.printExceptionStackTrace(e);
        }

    }

    private void initUmeng() {
        PlatformConfig.setWeixin("", "");
    }

    public static Context getMtContext() {
        return mContext;
    }

    public static Resources getMtResources() {
        return mResources;
    }

    public static int getScreenWidth() {
        // 0 doubles as the not-yet-read marker, so the width is read once and later size changes
        // such as rotation are not picked up; mResources must already be set by onCreate.
        if (sScreenWidth == 0) {
            sScreenWidth = mResources.getDisplayMetrics().widthPixels;
        }
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        // Cached the same way as the width.
        if (sScreenHeight == 0) {
            sScreenHeight = mResources.getDisplayMetrics().heightPixels;
        }
        return sScreenHeight;
    }

    public static int getStatusBarHeight() {
        if (sStatusBarHeight == 0) {
            try {
                // Reads the platform's internal status_bar_height resource id via reflection; on
                // any failure the value stays 0, so the lookup is retried on each later call.
                Class c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = Integer.parseInt(field.get(o).toString());
                sStatusBarHeight = mResources.getDimensionPixelSize(resId);
            } catch (Exception e1) {
                MTLog.trace(TAG, "get status bar height fail:" + e1.getMessage());
            }
        }
        return sStatusBarHeight;
    }

    public static void initSettingOption() {
        MTLog.closeLog();
    }

}
