/*
 * Exercises the Community tab of the home screen: its My list of joined communities, its Find list
 * of categories and communities, the login it asks for, and how it reacts to rename and
 * join-or-quit broadcasts. @Before adds to server.data() a user who belongs to communities 11 and
 * 13, plus a category with one community. openTab builds the home screen, switches to the tab and
 * keeps its view and list in the fields the tests use, and openedCommunity reads which community a
 * tap opened from the next started activity.
 */
package com.norrevex.mantouandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.activity.MTCommunityDetailActivity;
import com.norrevex.mantouandroid.activity.MTHomeActivity;
import com.norrevex.mantouandroid.activity.MTWXLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MTCommunityFragmentTest extends JobTest {

    /**
     * Set by openTab, which each test calls before using these fields.
     */
    private MTHomeActivity activity;
    private View tab;
    private ListView list;

    /** A user of its own (member of 11 and 13), and a category of its own with one community. */
    @Before
    public void addUserAndCategory() {
        server.data().getJSONArray("users").add(JSON.parseObject(
                "{userId:2004,mobile:'13912342004',username:'13912342004',password:'pw2004',nickname:'许安',ustatus:1}"));
        for (int cid : new int[] {11, 13}) {
            // Membership ids 811 and 813, role 0.
            server.data().getJSONArray("members").add(JSON.parseObject(
                    "{id:" + (800 + cid) + ",communityId:" + cid + ",userId:2004,role:0,status:1,createDate:1796500000000}"));
        }
        server.data().getJSONArray("categories").add(JSON.parseObject("{id:3,name:'运动',parentId:0,status:1,createDate:1796090400000}"));
        // Community 14 sits under the new category 3 and appears only further down the Find list.
        server.data().getJSONArray("communities").add(JSON.parseObject("{id:14,name:'城市骑行',parentId:3,introduction:'周末一起骑车',"
                + "userId:189735,status:1,autoAudit:1,createDate:1796101300000}"));
    }

    /** The Community tab of the launcher, as the user switches to it. */
    private void openTab() {
        activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        activity.findViewById(R.id.id_indicator_two).performClick();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If the switch created no community fragment, tab stays null and the next line
            // throws.
            if (f instanceof MTCommunityFragment) tab = f.getView();
        }
        list = tab.findViewById(R.id.lvListView);
    }

    private void scrollDown() {
        // Four steps of 300 pixels, with the work settled after each, so rows further down get
        // laid out as children and become visible to texts and getChildAt.
        for (int i = 0; i < 4; i++) {
            list.scrollListBy(300);
            settle();
        }
    }

    private int openedCommunity() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MTCommunityDetailActivity.class.getName(), next.getComponent().getClassName());
        // Returns 0 when the intent carries no community id.
        return next.getIntExtra("ID_COMMUNITY", 0);
    }

    /** J14: a logged-in member's "My" tab lists the communities joined; a tap opens one. */
    @Test
    public void myTabListsJoinedCommunities() {
        loggedInAs(2004);
        openTab();
        waitFor("my communities", () -> texts(list).contains("创业者俱乐部"));
        // Both joined communities appear under the My header with their member count and today's
        // update count.
        assertTrue(texts(list).contains("我的社区\n创业者俱乐部\n成员 2 · 今日更新 0\n产品经理交流圈\n成员 2 · 今日更新 0\n"));
        // A community the user did not join is absent.
        assertFalse(texts(list).contains("设计师私享会"));
        assertTrue(reached("GET", "/community/get/join/user/2004/page/1/size/10"));
        tapRow(list, "创业者俱乐部");
        assertEquals(13, openedCommunity());
    }

    /** J14: logged out, "My" asks to log in, and after logging in the "My" tab opens. */
    @Test
    public void myTabAsksToLogInFirst() {
        openTab();
        tab.findViewById(R.id.tvCommunityMy).performClick();
        // Logged out, tapping My starts the login screen for a result instead of listing anything.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MTWXLoginActivity.class.getName(), request.getComponent().getClassName());

        // The login screen is built from the very intent the tab sent, and its result is handed
        // back with receiveResult so the tab sees the login.
        MTWXLoginActivity login = Robolectric.buildActivity(MTWXLoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.etPhotoNum)).setText("13912342004");
        ((EditText) login.findViewById(R.id.etPassword)).setText("pw2004");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login", login::isFinishing);
        shadowOf(activity).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        waitFor("my communities", () -> texts(list).contains("创业者俱乐部"));
        // Once My is showing, its button is disabled.
        assertFalse(tab.findViewById(R.id.tvCommunityMy).isEnabled());
    }

    /** J15: the "Find" tab lists the categories with their communities; a tap opens one. */
    @Test
    public void findTabListsCategoriesAndCommunities() {
        openTab();
        waitFor("communities to discover", () -> texts(list).contains("兴趣"));
        assertTrue(texts(list).contains("职场\n创业者俱乐部\n创业者互助，加入时需填写公司和职位。\n产品经理交流圈\n"));
        assertTrue(texts(list).contains("兴趣\n设计师私享会\n"));
        scrollDown();
        // The sport category only shows after scrolling.
        assertTrue(texts(list).contains("运动\n城市骑行\n周末一起骑车\n"));
        View riding = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's clickable view is tagged with the community id; findViewWithTag compares
            // with equals, so the boxed 14 matches.
            if (texts(list.getChildAt(i)).contains("城市骑行")) riding = list.getChildAt(i).findViewWithTag(14);
        }
        riding.performClick();
        assertEquals(14, openedCommunity());
    }

    /** J14/J15 rule: with nothing joined "My" says so and turns to "Find"; a community rename updates its row in either tab. */
    @Test
    public void emptyMyTabTurnsToFindAndRenameUpdatesRows() {
        loggedInAs(ADMIN_ID);
        openTab();
        waitFor("my communities", () -> texts(list).contains("设计师私享会"));
        // A rename broadcast for community 12 updates that row in place; only settle runs, with no
        // wait for a reload.
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_COMMUNITY_MODIFY")
                .putExtra("CODE_ID_COMMUNITY", 12).putExtra("CODE_RESULT_SECOND", "设计师沙龙"));
        settle();
        assertTrue(texts(list).contains("设计师沙龙") && texts(list).contains("产品经理交流圈") && !texts(list).contains("设计师私享会"));

        // With every membership gone, the join-or-quit broadcast makes the tab reload My, find
        // nothing, show a toast and switch to Find.
        server.data().getJSONArray("members").clear();
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_COMMUNITY_JOIN_QUIT"));
        waitFor("turn to Find", () -> texts(list).contains("兴趣"));
        assertEquals("您还没有加入任何社区", ShadowToast.getTextOfLatestToast());
        // This rename also carries an introduction, and both show in community 14's Find row after
        // scrolling.
        activity.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_COMMUNITY_MODIFY")
                .putExtra("CODE_ID_COMMUNITY", 14).putExtra("CODE_RESULT_SECOND", "城市骑行团").putExtra("CODE_RESULT_THIRD", "每周六早上出发"));
        scrollDown();
        // The earlier rename of community 12 changed only the loaded row, so the reloaded Find
        // list shows its old name.
        assertTrue(texts(list).contains("设计师私享会\n") && texts(list).contains("城市骑行团\n每周六早上出发\n"));
    }
}
