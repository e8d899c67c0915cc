/*
 * Checks that two entry points open MTLocalWebActivity: the protocol link on the register screen,
 * and a home banner that the test rewrites in the server data to type 3. Each started intent is
 * passed to open, which builds it into a real activity. The WebView shadow of that activity then
 * reports the URL it loaded.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class MTLocalWebActivityTest extends JobTest {

    /** J8: the licence link on the register screen and a home banner of type 3 open their pages in the in-app browser. */
    @Test
    public void opensLicenceAndBannerPagesInApp() {
        MTRegisterActivity register = Robolectric.buildActivity(MTRegisterActivity.class).setup().get();
        ArrayList<View> link = new ArrayList<>();
        // Finds the link by its visible text (substring match) and clicks the first view that
        // matches.
        register.getWindow().getDecorView().findViewsWithText(link, register.getString(R.string.la_register_protocol), View.FIND_VIEWS_WITH_TEXT);
        link.get(0).performClick();
        MTLocalWebActivity licence = open(shadowOf(register).getNextStartedActivity());
        // The page title is the user_protocol string, a different resource from the link text that
        // was clicked.
        assertEquals(register.getString(R.string.user_protocol), ((TextView) licence.findViewById(R.id.tv_topbar_title)).getText().toString());
        assertEquals("http://203.0.113.10/licence.html", shadowOf((WebView) licence.findViewById(R.id.ww_content)).getLastLoadedUrl());

        String page = "http://www.mantou.example/events/spring.html";
        JSONObject banner = server.data().getJSONArray("banners").getJSONObject(0);
        // The banner is changed before MTHomeActivity is built, so the screen's first load already
        // sees type 3 and the page address; fluentPut returns the object, which lets put chain
        // onto it.
        banner.fluentPut("bannerType", 3).put("bannerObject", page);
        MTHomeActivity home = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        // The banner view is found by a tag equal to the banner's "banner" field and exists only
        // after the load, hence the wait.
        waitFor("banner", () -> home.getWindow().getDecorView().findViewWithTag(banner.getString("banner")) != null);
        home.getWindow().getDecorView().findViewWithTag(banner.getString("banner")).performClick();
        MTLocalWebActivity web = open(shadowOf(home).getNextStartedActivity());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.ww_content)).getLastLoadedUrl());
    }

    private static MTLocalWebActivity open(Intent intent) {
        // Fails at once if the click started some other screen, before trying to build it.
        assertEquals(MTLocalWebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MTLocalWebActivity.class, intent).setup().get();
    }
}
