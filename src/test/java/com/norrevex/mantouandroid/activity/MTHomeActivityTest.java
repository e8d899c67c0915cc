package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.BadgeView;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.service.MTDownloadService;
import com.norrevex.mantouandroid.utils.MTCommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class MTHomeActivityTest extends JobTest {

    /** J1: the launcher shows the home feed from the stand-in, and the tabs switch the pages. */
    @Test
    public void startsOnHomeFeedAndSwitchesTabs() {
        MTHomeActivity activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        waitFor("headline topics", () -> texts(activity).contains("创业第一年的经验"));

        ViewPager pager = activity.findViewById(R.id.id_viewpager);
        activity.findViewById(R.id.id_indicator_two).performClick();
        assertEquals(1, pager.getCurrentItem());
        waitFor("communities to discover", () -> texts(activity).contains("设计师私享会"));
        activity.findViewById(R.id.id_indicator_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(reached("GET", "headline"));
    }

    /** J2: a newer version on the stand-in opens the update dialog; updating downloads the APK with progress, then offers it to the installer. */
    @Test
    public void offersNewVersionAndDownloadsItWithProgress() throws Exception {
        server.data().getJSONObject("app").fluentPut("newVersion", 2).put("message", "2.0 版本：更快的首页");
        MTConfig.setLastUpdateTime(0);
        MTHomeActivity activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        waitFor("update dialog", () -> updateDialogs().size() == 1);
        AlertDialog dialog = updateDialogs().get(0);
        assertEquals("2.0 版本：更快的首页", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("http://backend.example/download/mantou.apk", started.getStringExtra(MTDownloadService.TAG_DOWN_URL));
        MTDownloadService service = Robolectric.buildService(MTDownloadService.class, started).create().get();
        // Started by hand, without the controller's idling: the progress notification is taken down
        // again once the download is done, so the main looper's tasks are run one at a time.
        service.onStartCommand(started, 0, 1);
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertFalse("no progress notification", shadowOf(notifications).getAllNotifications().isEmpty());
        View progress = shadowOf(notifications).getNotification(0).contentView.apply(service, null);
        assertEquals("已下载 100%", ((TextView) progress.findViewById(R.id.notificationTitle)).getText().toString());

        waitFor("installer", () -> shadowOf(service).isStoppedBySelf());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(MTCommonUtils.getAbsPath(Environment.DIRECTORY_DOWNLOADS), "unit.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF"))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Version-Code: 2"));
        }
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("最新版" + activity.getString(R.string.app_name) + "已下载完成", ShadowToast.getTextOfLatestToast());
    }

    /** J2 rules: a skipped version stays silent on the next check; a newer forced update cannot be dismissed and keeps checking. */
    @Test
    public void updateCheckHonoursSkippedVersionAndForcedUpdate() {
        JSONObject app = server.data().getJSONObject("app").fluentPut("newVersion", 2);
        MTConfig.setLastUpdateTime(0);
        MTConfig.setSkipVersion(0);
        AlertDialog optional = updateDialogOnLaunch();
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MTConfig.getSkipVersion());
        assertTrue(MTConfig.getLastUpdateTime() > 0);

        MTConfig.setLastUpdateTime(0);
        Robolectric.buildActivity(MTHomeActivity.class).setup();
        waitFor("second check", () -> MTConfig.getLastUpdateTime() > 0);
        assertEquals(1, updateDialogs().size());

        app.fluentPut("newVersion", 3).put("updateMode", 2);
        MTConfig.setLastUpdateTime(0);
        AlertDialog forced = updateDialogOnLaunch();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(0, MTConfig.getSkipVersion());
        assertEquals(0, MTConfig.getLastUpdateTime());
    }

    private static AlertDialog updateDialogOnLaunch() {
        int before = updateDialogs().size();
        Robolectric.buildActivity(MTHomeActivity.class).setup();
        waitFor("update dialog", () -> updateDialogs().size() > before);
        return updateDialogs().get(before);
    }

    /** The dialogs shown so far, but for the loading ones (a ProgressDialog is an AlertDialog too). */
    private static List<AlertDialog> updateDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) found.add((AlertDialog) d);
        }
        return found;
    }

    /** J3: an unread like from another user puts the unread dot on the messages tab; opening the tab hides it. */
    @Test
    public void showsUnreadDotForLoggedInUser() {
        server.data().getJSONArray("likes").add(new JSONObject().fluentPut("id", 901).fluentPut("objectType", 1).fluentPut("objectId", 52)
                .fluentPut("userId", 777).fluentPut("parentUserId", ADMIN_ID).fluentPut("subjectId", 52).fluentPut("createDate", 1796300000000L));
        loggedInAs(ADMIN_ID);
        MTHomeActivity activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        waitFor("unread dot", () -> badge(activity) != null && badge(activity).getVisibility() == View.VISIBLE);
        assertTrue(reached("GET", "/my/statistics/comment/like/user/" + ADMIN_ID));
        assertTrue(reached("GET", "/my/get/community/assistant/user/" + ADMIN_ID + "/1/total"));

        activity.findViewById(R.id.id_indicator_three).performClick();
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    /** J3 rules: logged out no counts are asked for; after the login broadcast a join request waiting for this admin alone puts the dot up; logging out takes it down. */
    @Test
    public void unreadDotFollowsLoginStateAndJoinRequests() {
        MTHomeActivity activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        waitFor("home feed", () -> texts(activity).contains("创业第一年的经验"));
        assertFalse(reached("/comment/like/user/"));
        assertNull(badge(activity));

        JSONArray members = server.data().getJSONArray("members");
        members.add(new JSONObject().fluentPut("id", 902).fluentPut("communityId", 12).fluentPut("userId", 779).fluentPut("role", 1).fluentPut("status", 1));
        members.add(new JSONObject().fluentPut("id", 903).fluentPut("communityId", 12).fluentPut("userId", 778).fluentPut("role", 0).fluentPut("status", 0)
                .fluentPut("createDate", 1796400000000L));
        loggedInAs(779);
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_LOGIN_STATE").putExtra("CODE_LOGIN_STATE", true));
        waitFor("unread dot", () -> badge(activity) != null && badge(activity).getVisibility() == View.VISIBLE);
        assertTrue(reached("/my/statistics/comment/like/user/779"));
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_LOGIN_STATE").putExtra("CODE_LOGIN_STATE", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge(activity).getVisibility());
    }

    private static BadgeView badge(MTHomeActivity activity) {
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.id_indicator_three).getParent();
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof BadgeView) return (BadgeView) holder.getChildAt(i);
        }
        return null;
    }
}
