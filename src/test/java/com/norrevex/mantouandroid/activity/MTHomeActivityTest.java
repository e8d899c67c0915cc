package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
