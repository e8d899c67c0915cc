/*
 * Follows the settings screen opened from the home screen's Me tab through logging out, showing
 * the version, and the rate-us link. Logout is checked in three places: the stored login in
 * MTConfig, a login-state broadcast, and the Me tab. The Me tab is checked after the settings
 * result is handed back to home.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.fragment.MTMeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MTSettingActivityTest extends JobTest {

    /** J9: logging out from the Me tab's settings clears the login, tells the app, and the Me tab shows the logged-out card. */
    @Test
    public void logsOutAndMeTabShowsLoggedOutCard() {
        loggedInAs(ADMIN_ID);
        MTHomeActivity home = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        home.findViewById(R.id.id_indicator_four).performClick();
        // The Me tab's view is found among the home screen's fragments by type, then kept so it
        // can be read again after logout.
        View me = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MTMeFragment).findFirst().get().getView();
        // Before logout, the card must show the admin's name and counts of 4 articles and 3
        // communities.
        waitFor("my profile card", () -> texts(me).contains("馒头管理员") && texts(me).contains("4\n文章\n3\n社区"));
        settle();
        home.findViewById(R.id.ivHeaderSetting).performClick();
        // Settings is started for a result, whose code and data are later delivered back to home.
        ShadowActivity.IntentForResult toSettings = shadowOf(home).getNextStartedActivityForResult();
        MTSettingActivity settings = Robolectric.buildActivity(MTSettingActivity.class, toSettings.intent).setup().get();

        settings.findViewById(R.id.tvQuitLogin).performClick();
        assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
        // Logout resets the stored user id to 0 and the head image URL to the empty string.
        assertEquals(0, MTConfig.getUserId());
        assertEquals("", MTConfig.getHeadUrl());
        // Index 0 is the first broadcast sent in this test. Its login-state extra is read with a
        // default of true, so a missing extra would fail the check.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.norrevex.mantouandroid.ACTION_LOGIN_STATE", broadcast.getAction());
        assertFalse(broadcast.getBooleanExtra("CODE_LOGIN_STATE", true));
        assertTrue(settings.isFinishing());

        // Only after home gets the settings result does the Me tab show the logged-out card with
        // zero counts.
        shadowOf(home).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        settle();
        assertTrue(texts(me).contains(home.getString(R.string.click_head_img_login)));
        assertFalse(texts(me).contains("馒头管理员"));
        assertTrue(texts(me).contains("0\n文章\n0\n社区"));
    }

    /** J10: settings show the app's version and send the user to the market page to rate it, or say that there is no market. */
    @Test
    public void showsVersionAndOpensMarketPage() {
        MTSettingActivity settings = Robolectric.buildActivity(MTSettingActivity.class).setup().get();
        ArrayList<View> version = new ArrayList<>();
        // The version row is found by its label text and clicked through the label's parent.
        settings.getWindow().getDecorView().findViewsWithText(version, settings.getString(R.string.la_version), View.FIND_VIEWS_WITH_TEXT);
        ((View) version.get(0).getParent()).performClick();
        // The toast gives the version name and code.
        assertEquals("version: 1.0.0; code:1", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.layoutLikeUs).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link names the app's own package.
        assertEquals("market://details?id=com.norrevex.mantouandroid", market.getDataString());
        assertFalse(settings.isFinishing());
        // Opening the market neither closes settings nor sets a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the second tap reaches the screen's no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // a device with no app store
        settings.findViewById(R.id.layoutLikeUs).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }
}
