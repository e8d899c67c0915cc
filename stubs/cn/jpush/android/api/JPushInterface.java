// Stand-in for the JPush Android SDK (cn.jpush.android.api.JPushInterface). There is no push
// server here: the setup and life-cycle calls do nothing, and setAlias reports success at once.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void setLatestNotificationNumber(Context context, int number) {
    }

    /** 设置别名: 回调 code 0 = 成功; 只设了别名, 所以 tags 为 null. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    /** The stand-in never shows a push notification, so there is nothing to clear. */
    public static void clearAllNotifications(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
