/*
 * Tests the Me tab of the launcher under Robolectric, with the stub server as backend. Each test
 * seeds users, topics, memberships or likes into server.data(), sets who is logged in, and only
 * then builds MTHomeActivity, so the tab loads that data when it starts. openTab builds the
 * activity, switches to the tab and calls findTab, which sets the tab and list fields that every
 * later helper and assertion reads. Results are checked through the texts shown on screen and
 * through the intents that the shadow activity records as they are started.
 */
package com.norrevex.mantouandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.activity.MTHomeActivity;
import com.norrevex.mantouandroid.activity.MTPersonMoreActivity;
import com.norrevex.mantouandroid.activity.MTPersonalInfoActivity;
import com.norrevex.mantouandroid.activity.MTTopicDetailActivity;
import com.norrevex.mantouandroid.activity.MTWXLoginActivity;
import com.norrevex.mantouandroid.bean.MTUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MTMeFragmentTest extends JobTest {

    /**
     * These three fields are null until openTab or findTab runs, so tapRow and every lookup on tab
     * or list must come after one of them.
     */
    private MTHomeActivity activity;
    private View tab;
    private ListView list;

    /** The Me tab of the launcher, as the user switches to it. */
    private void openTab() {
        activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        // The fourth indicator is the Me tab, and findTab relies on MTMeFragment being among the
        // attached fragments after this click.
        activity.findViewById(R.id.id_indicator_four).performClick();
        findTab();
    }

    private void findTab() {
        // The loop keeps the last MTMeFragment it finds; if none is attached, tab stays null and
        // the lookup of the list throws a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MTMeFragment) tab = f.getView();
        }
        list = tab.findViewById(R.id.lvListView);
    }

    /**
     * Returns the next intent in the shadow activity's started queue and removes it from there, or
     * null if the tap started no activity.
     */
    private Intent tapRow(String text) {
        tapRow(list, text);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** J16: the Me tab shows the user's card, counts and likes received, lists the user's topics and communities, and opens the profile editor, "more", a topic. */
    @Test
    public void showsMyCardTopicsAndCommunities() {
        JSONArray users = server.data().getJSONArray("users"), subjects = server.data().getJSONArray("subjects");
        users.add(JSON.parseObject("{userId:2005,nickname:'沈清',company:'北辰数据',jobtitle:'数据分析师',city:'杭州',workYears:'3-5年',ustatus:1}"));
        subjects.add(JSON.parseObject("{id:701,communityId:11,userId:2005,subject:'指标体系怎么搭',open:0,status:1,createDate:1796500000000}"));
        subjects.add(JSON.parseObject("{id:702,communityId:12,userId:2005,subject:'看板配色笔记',open:1,status:1,createDate:1796510000000}"));
        // For community 11 this adds member 821 and like 831 on topic 701; for community 12 it
        // adds member 822 and like 832 on topic 702. Both likes go to user 2005, which gives the
        // card's two communities and the "获得2个赞" line.
        for (int cid : new int[] {11, 12}) {
            server.data().getJSONArray("members").add(JSON.parseObject("{id:" + (810 + cid) + ",communityId:" + cid
                    + ",userId:2005,role:0,status:1,createDate:1796400000000}"));
            server.data().getJSONArray("likes").add(JSON.parseObject("{id:" + (820 + cid) + ",objectType:1,objectId:" + (690 + cid)
                    + ",userId:189735,parentUserId:2005,createDate:1796520000000}"));
        }
        // The login has to be set before openTab, because the tab fetches the card when it is
        // created.
        loggedInAs(2005);
        openTab();
        waitFor("my card", () -> texts(tab).contains("沈清\n北辰数据数据分析师\n资料完成度83%，点击完善\n2\n文章\n2\n社区\n"));
        showRow(list, "my topics", "获得2个赞\n看板配色笔记\n");
        assertTrue(texts(list).contains("指标体系怎么搭\n"));
        // Topic 702 is the only seeded topic with open:1, and its row shows the public/private
        // icon.
        assertEquals(View.VISIBLE, shownRow(list, "看板配色笔记").findViewById(R.id.ivItemPublicPrivate).getVisibility());
        Intent topic = tapRow("看板配色笔记");
        assertEquals(MTTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(702, topic.getIntExtra("ID_TOPIC", 0));

        // The header switch reuses the same list for communities, so the likes line from the
        // topics view no longer shows.
        tab.findViewById(R.id.layoutHeaderCommunity).performClick();
        showRow(list, "my communities", "设计师私享会\n设计师的小圈子，加入需要管理员审核。\n产品经理交流圈\n");
        assertFalse(texts(list).contains("获得2个赞"));
        assertEquals(12, tapRow("设计师私享会").getIntExtra("ID_COMMUNITY", 0));

        tab.findViewById(R.id.ivHeaderHeadImg).performClick();
        // The profile editor is started for a result, so it appears in the for-result queue and
        // not in getNextStartedActivity.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MTPersonalInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("北辰数据", ((MTUserInfo) edit.getSerializableExtra("USER_INFO")).company);
        tab.findViewById(R.id.ivHeaderMore).performClick();
        assertEquals(MTPersonMoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J16: logged out, the card asks to log in and the login screen opens; no profile is asked for. */
    @Test
    public void loggedOutCardAsksToLogIn() {
        // No loggedInAs call comes before this, so the tab opens logged out.
        openTab();
        settle();
        assertTrue(texts(tab).contains("点击头像登录\n0\n文章\n0\n社区\n"));
        assertEquals(MTWXLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // This checks that no request went to the accounts user path, meaning no profile was
        // fetched.
        assertFalse(reached("accounts.example/user/"));
    }

    /** J16: the Me tab tapped while the launcher is still starting shows the logged-in user's card. */
    @Test
    public void tappedWhileStartingShowsMyCard() {
        loggedInAs(ADMIN_ID);
        // Only create() runs before the tap, so the switch happens before start and resume;
        // findTab is called once the lifecycle has finished.
        ActivityController<MTHomeActivity> starting = Robolectric.buildActivity(MTHomeActivity.class).create();
        starting.get().findViewById(R.id.id_indicator_four).performClick();
        activity = starting.start().resume().visible().get();
        findTab();
        waitFor("my card", () -> texts(tab).contains("馒头管理员\n"));
    }

    /** J16 rule: once my tapped topic is deleted, a like on my other topic leaves my list as it is. */
    @Test
    public void deletedTopicForgetsTheTappedRow() {
        server.data().getJSONArray("users").add(JSON.parseObject("{userId:2006,nickname:'林夏',ustatus:1}"));
        for (int id : new int[] {703, 704}) {
            // createDate is 1796500000000 plus the id, so topic 704 is 1 ms newer than 703.
            server.data().getJSONArray("subjects").add(JSON.parseObject("{id:" + id + ",communityId:11,userId:2006,subject:'周记" + id
                    + "',open:0,status:1,createDate:" + (1796500000000L + id) + "}"));
        }
        loggedInAs(2006);
        openTab();
        showRow(list, "my topics", "周记703\n");
        tapRow("周记703");
        // The like on 704 that follows must not touch the list, even though the tapped row 703 has
        // been deleted.
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_SUBJECT_DELETE").putExtra("SUBJECT_ID", 703));
        settle();
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_LIKE_COUNT").putExtra("SUBJECT_ID", 704).putExtra("CODE_RESULT", true));
        settle();
        assertTrue(texts(list).contains("周记704\n") && !texts(list).contains("周记703"));
    }
}
