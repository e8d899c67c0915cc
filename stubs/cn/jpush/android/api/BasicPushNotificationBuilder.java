// Stand-in for the JPush Android SDK (cn.jpush.android.api.BasicPushNotificationBuilder):
// holds the status-bar icon of push notifications.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;

    public BasicPushNotificationBuilder(Context context) {
    }
}
