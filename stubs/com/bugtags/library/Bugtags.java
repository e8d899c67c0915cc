// Stand-in for the Bugtags SDK (com.bugtags.library.Bugtags). There is no Bugtags service here:
// user data and feedback go to the log (tag "Bugtags") as the service would receive them; the
// life-cycle and touch tracking calls do nothing.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.MotionEvent;

public class Bugtags {
    private static final String TAG = "Bugtags";

    public static void start(String appKey, Application application, int invocationEvent,
            BugtagsOptions options) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void setUserData(String key, String value) {
        Log.i(TAG, "user data " + key + " = " + value);
    }

    public static void sendFeedback(String content) {
        Log.i(TAG, "feedback: " + content);
    }
}
