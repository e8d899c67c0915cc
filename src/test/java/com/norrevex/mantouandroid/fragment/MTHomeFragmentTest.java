package com.norrevex.mantouandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.activity.MTCommunityDetailActivity;
import com.norrevex.mantouandroid.activity.MTHomeActivity;
import com.norrevex.mantouandroid.activity.MTPersonOtherActivity;
import com.norrevex.mantouandroid.activity.MTTopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

public class MTHomeFragmentTest extends JobTest {

    /** Newest of the nine headline topics the test adds; the seed's newest headline (54) is older. */
    private static final long NEWEST = 1796600000000L;
    private MTHomeActivity activity;
    private ListView list;

    /** Nine headline topics of a new author in community 12, one an hour apart from NEWEST back, on top of the seed's three. */
    @Before
    public void addHeadlines() {
        server.data().getJSONArray("users").add(JSON.parseObject("{userId:2003,nickname:'陈一帆',company:'云帆',jobtitle:'设计总监',ustatus:1}"));
        for (int i = 1; i <= 9; i++) addHeadline(900 + i, "设计周报第" + i + "期", NEWEST - (i - 1) * 3600000L);
    }

    private static void addHeadline(int id, String title, long date) {
        server.data().getJSONArray("subjects").add(JSON.parseObject("{id:" + id + ",communityId:12,userId:2003,subject:'" + title
                + "',open:0,status:1,recommend:0,quality:0,headline:1,viewCount:3,content:'<p>" + title + "</p>',createDate:" + date + "}"));
    }

    private void openHome() {
        activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MTHomeFragment) list = f.getView().findViewById(R.id.lvListView);
        }
        waitFor("first page", () -> texts(list).contains("设计周报第1期"));
    }

    private int rows() {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A tap on the footer ("加载更多"). */
    private void loadMore() {
        list.performItemClick(null, list.getCount() - 1, 0);
    }

    private void scroll(int by) {
        for (int i = 0; i < 12; i++) {
            list.scrollListBy(by);
            settle();
        }
    }

    /** A finger dragging the top of the list down by 400 px and letting go. */
    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 450; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The list row that shows the text. */
    private static View withTag(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** J13: the home tab shows the headline topics and the banner, refreshes, and opens a topic, its author, its community and a banner. */
    @Test
    public void browsesHeadlinesAndOpensWhatIsTapped() {
        openHome();
        assertEquals(10, rows());
        assertTrue(texts(list).matches("(?s).*陈一帆 +云帆 +设计总监\n设计师私享会\n设计周报第1期.*"));
        String banner42 = "http://cdn.image-host.example/uploadv2/banner42.png";
        waitFor("banner", () -> withTag(list, banner42) != null);
        withTag(list, banner42).performClick();
        Intent banner = next();
        assertEquals(MTCommunityDetailActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(11, banner.getIntExtra("ID_COMMUNITY", 0));

        addHeadline(950, "新鲜出炉的头条", NEWEST + 1000);
        pullDown();
        waitFor("refreshed feed", () -> texts(list).contains("新鲜出炉的头条"));
        assertEquals(10, rows());

        View row = shownRow(list, "新鲜出炉的头条");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent topic = next();
        assertEquals(MTTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(950, topic.getIntExtra("ID_TOPIC", 0));
        row.findViewById(R.id.layoutItemUser).performClick();
        Intent author = next();
        assertEquals(MTPersonOtherActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(2003, author.getIntExtra("USER_ID", 0));
        row.findViewById(R.id.tvGroupName).performClick();
        assertEquals(12, next().getIntExtra("ID_COMMUNITY", 0));
    }

    /** J13 rule: load more asks for topics older than the last row's date until none is left; renaming a community renames its rows only, shown or not. */
    @Test
    public void loadMoreUsesLastDateAndRenameHitsRightRows() {
        openHome();
        loadMore();
        waitFor("second page", () -> rows() == 12);
        assertTrue(reached("GET", "/subject/get/headline/1796461200000/page/1/size/10"));  // topic 54, the 10th row
        loadMore();
        waitFor("the end", () -> reached("GET", "/subject/get/headline/1796202000000/page/1/size/10"));  // topic 51, the last row
        settle();
        int asked = server.requests().size();
        loadMore();
        settle();
        assertEquals(asked, server.requests().size());
        assertEquals(12, rows());

        scroll(1000);
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_COMMUNITY_MODIFY")
                .putExtra("CODE_ID_COMMUNITY", 12).putExtra("CODE_RESULT_SECOND", "设计师俱乐部"));
        settle();
        assertTrue(texts(list).contains("产品经理交流圈\n欢迎来到产品经理交流圈"));
        assertTrue(texts(list).endsWith("没有更多了\n"));
        scroll(-1000);
        assertTrue(texts(list).contains("设计师俱乐部\n设计周报第1期"));
        assertFalse(texts(list).contains("设计师私享会"));
    }

    /** J13 rule: after a refresh brings fewer topics than the row tapped before, a like on a topic leaves the feed as it is. */
    @Test
    public void refreshForgetsTheTappedRow() {
        openHome();
        showRow(list, "the fifth topic", "设计周报第5期");
        tapRow(list, "设计周报第5期");
        server.data().getJSONArray("subjects").removeIf(o -> ((JSONObject) o).getIntValue("id") > 900);
        scroll(-1000);
        pullDown();
        waitFor("refreshed feed", () -> rows() == 3);
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_LIKE_COUNT").putExtra("SUBJECT_ID", 54).putExtra("CODE_RESULT", true));
        settle();
        assertEquals(3, rows());
    }

    /** J13 rule: banners that come back after refreshes without any turn one slide every four seconds. */
    @Test
    public void bannerTurnsOneSlideAtATimeAfterRefreshes() {
        JSONArray banners = server.data().getJSONArray("banners");
        JSONArray seed = (JSONArray) banners.clone();
        banners.clear();
        openHome();
        ViewPager slides = list.findViewById(R.id.view_pager);
        pullDown();
        waitFor("second banner answer", () -> server.requests().stream().filter(r -> r.contains("/index/banner/")).count() == 2);
        settle();
        banners.addAll(seed);
        pullDown();
        waitFor("banners", () -> slides.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, slides.getCurrentItem());
    }

    /** J13 rule: the first-run guide over the feed goes with the screen when the user leaves it untapped. */
    @Test
    public void untappedGuideGoesWithTheScreen() {
        ActivityController<MTHomeActivity> home = Robolectric.buildActivity(MTHomeActivity.class).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(home.get().getWindowManager());
        waitFor("guide", () -> windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.ivGuideImage) != null));
        home.pause().stop().destroy();
        assertFalse(windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.ivGuideImage) != null));
    }

    /** J13 rule: once the banners are taken down, a refresh leaves a placeholder that a tap does not open. */
    @Test
    public void placeholderBannerOpensNothing() {
        openHome();
        ViewPager slides = list.findViewById(R.id.view_pager);
        waitFor("banners", () -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2);
        server.data().getJSONArray("banners").clear();
        pullDown();
        waitFor("placeholder", () -> slides.getAdapter().getCount() == 1);
        scroll(-1000);
        slides.getChildAt(0).performClick();
        assertNull(next());
    }
}
