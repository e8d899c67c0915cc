package com.norrevex.mantouandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.parser.ParserConfig;
import com.android.volley.RequestQueue;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.utils.MTPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Base of the job tests: the backend stand-in from stubs/, back at its seed before each test, and ways to wait on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** The super admin that the app's code names, with the seed's password. */
    protected static final int ADMIN_ID = 189735;

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        // fastjson parses without its bytecode generator on Android, as it must here too
        ParserConfig.getGlobalInstance().setAsmEnable(false);
        ParserConfig.getGlobalInstance().clearDeserializers();
    }

    @Before
    public void resetServer() {
        server.reset();
        ShadowLog.stream = System.out;
        // The app keeps its preferences file in a static field: each test starts with a fresh one.
        ReflectionHelpers.setStaticField(MTPreferences.class, "sSpBasic", null);
        MTPreferences.initPreferences(RuntimeEnvironment.getApplication());
        // So is the request queue, whose replies a past test never took: each test gets a new one.
        MTNetEngine engine = ReflectionHelpers.getStaticField(MTNetEngine.class, "sInstance");
        ReflectionHelpers.<RequestQueue>getField(engine, "mRequestQueue").stop();
        ReflectionHelpers.setStaticField(MTNetEngine.class, "sInstance", null);
        MTNetEngine.init(RuntimeEnvironment.getApplication());
        // The update check would open its dialog over every first screen: it counts as done.
        MTConfig.setLastUpdateTime(System.currentTimeMillis());
    }

    /** Runs the main looper (replies from the stand-in arrive there) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; requests: " + server.requests());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps with the backend out of reach, as with the network off, then brings it back. */
    protected static void withNetworkOff(Runnable steps) {
        server.stop();
        try {
            steps.run();
        } finally {
            server = StubServer.start();
        }
    }

    /** Lets the requests under way come back and their replies be handled. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        RequestQueue queue = ReflectionHelpers.getField(MTNetEngine.getInstance(), "mRequestQueue");
        Set<?> underWay = ReflectionHelpers.getField(queue, "mCurrentRequests");
        waitFor("the requests under way", () -> {
            synchronized (underWay) {
                return underWay.isEmpty();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logged in as the app keeps it after a login. */
    protected static void loggedInAs(int userId) {
        MTConfig.setUserId(userId);
        MTConfig.setQuitLoginState(true);
    }

    /** Every shown text under a view, one after another. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** True when some request that reached the stand-in contains all the parts. */
    protected static boolean reached(String... parts) {
        for (String request : server.requests()) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) return true;
        }
        return false;
    }

    /** The shown row of the list whose texts contain the text. */
    protected static View shownRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** Taps that row as the user does. */
    protected static void tapRow(ListView list, String text) {
        View row = shownRow(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Scrolls down (a card may fill the screen) until the rows' text shows and no older page is still loading. */
    protected static void showRow(ListView list, String what, String text) {
        waitFor(what, () -> {
            if (texts(list).contains(text) && !texts(list).contains("正在加载...")) return true;
            list.scrollListBy(300);
            return false;
        });
    }
}
