package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.bean.MTSubject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MTCommunityDetailActivityTest extends JobTest {

    /** J19: a visitor sees the community's info, owner and admins, pages through its topics and switches to the quality ones. */
    @Test
    public void showsInfoAdminsAndPagesBothTopicLists() {
        member(11, user("运营小王"), 1, 1);
        addTopics(11, 11);
        MTCommunityDetailActivity detail = open(11);
        waitFor("first page and admins", () -> rows(detail).contains("第2篇") && texts(detail).contains("运营小王"));
        String header = texts(detail);
        assertTrue(header, header.contains("产品经理交流圈") && header.contains("话题 13 · 成员 2") && header.contains("加入无需审核"));
        assertTrue(header, header.contains("馒头管理员") && header.contains("运营小王"));
        assertTrue(rows(detail).startsWith("欢迎来到产品经理交流圈\n第11篇\n"));   // the pinned topic heads the list
        assertFalse(rows(detail).contains("第1篇"));

        detail.onLoadMore();
        waitFor("second page", () -> rows(detail).contains("需求评审的几个小技巧"));
        assertTrue(reached("GET", "subject/get/community/11/open/" + topicDate(2)));
        assertTrue(rows(detail).contains("第1篇"));

        detail.findViewById(R.id.tvLabelQuality).performClick();
        waitFor("quality topics", () -> rows(detail).startsWith("第3篇"));
        assertEquals("第3篇\n需求评审的几个小技巧\n", rows(detail));

        open(99);                                                               // no such community
        waitFor("rejection", () -> "社区不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J20: a new user logs in from "join", joins the auto-audit community at once, waits on the manual one and fills in the custom join fields. */
    @Test
    public void joinsAutoAtOnceManualPendingAndCustomThroughConditions() {
        int me = user("新人小李");
        MTCommunityDetailActivity auto = open(11);
        auto.findViewById(R.id.tvJoinUnit).performClick();
        ShadowActivity.IntentForResult login = shadowOf(auto).getNextStartedActivityForResult();
        assertEquals(121, login.requestCode);
        assertEquals(MTWXLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        loggedInAs(me);
        shadowOf(auto).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        shadowOf(auto).clearNextStartedActivities();
        waitFor("joined", () -> "已加入".equals(joinButton(auto)));
        assertEquals(1, member(11, me).getIntValue("status"));

        MTCommunityDetailActivity manual = join(12);
        waitFor("pending", () -> "审核中".equals(joinButton(manual)));
        assertEquals(0, member(12, me).getIntValue("status"));

        MTCommunityDetailActivity custom = join(13);
        waitFor("the join fields", () -> shadowOf(custom).peekNextStartedActivity() != null);
        Activity fields = Robolectric.buildActivity(MTJoinKindConditonsActivity.class, shadowOf(custom).getNextStartedActivity()).setup().get();
        assertTrue(texts(fields), texts(fields).contains("公司名称") && texts(fields).contains("职位"));
        field(fields, 0).setText("馒头科技");
        fields.findViewById(R.id.btnJoinSubmit).performClick();
        assertEquals("请填写职位", ShadowToast.getTextOfLatestToast());              // an empty field is not sent
        assertFalse(reached("custom/field"));
        field(fields, 1).setText("产品经理");
        fields.findViewById(R.id.btnJoinSubmit).performClick();
        waitFor("fields sent", fields::isFinishing);
        assertTrue(server.data().getJSONArray("fieldValues").toString().contains("产品经理"));
        assertEquals(1, member(13, me).getIntValue("status"));
        waitFor("joined after the fields", () -> "已加入".equals(joinButton(custom)));
    }

    /** J21: a member quits one community from its detail screen and another from its settings. */
    @Test
    public void quitsFromDetailAndFromSettings() {
        int me = user("老成员");
        member(11, me, 0, 1);
        member(12, me, 0, 1);
        loggedInAs(me);
        MTCommunityDetailActivity first = openAndSettle(11);
        assertEquals("已加入", joinButton(first));
        first.findViewById(R.id.tvJoinUnit).performClick();
        pickOption("退群");
        waitFor("quit", () -> "加入".equals(joinButton(first)));
        assertEquals("已退出社区", ShadowToast.getTextOfLatestToast());
        assertEquals(2, member(11, me).getIntValue("status"));

        MTCommunityDetailActivity second = openAndSettle(12);
        second.findViewById(R.id.btn_topbar_btn1).performClick();
        Activity settings = Robolectric.buildActivity(MTCommunitySettingActivity.class, shadowOf(second).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tvQuitUnit).performClick();
        waitFor("quit from settings", settings::isFinishing);
        assertEquals(2, member(12, me).getIntValue("status"));
        waitFor("detail shows it", () -> "加入".equals(joinButton(second)));
    }

    /** J20 rule: the detail screen reads join state 1 as joined, 2 as pending and 0, 3, 4 as not joined; a refused applicant may apply again. */
    @Test
    public void readsJoinStatesAsJoinedPendingOrNot() {
        int[] records = {-1, 3, 2, 1, 0};                  // none, refused, quit, joined, pending
        String[] shown = {"加入", "加入", "加入", "已加入", "审核中"};
        MTCommunityDetailActivity last = null;
        for (int i = 0; i < records.length; i++) {
            int me = user("用户" + i);
            if (records[i] >= 0) member(12, me, 0, records[i]);
            loggedInAs(me);
            last = openAndSettle(12);
            assertEquals("record " + records[i], shown[i], joinButton(last));
            assertEquals(records[i] == 1, last.findViewById(R.id.ivPublish).getVisibility() == View.VISIBLE);
            if (records[i] == 3) {
                MTCommunityDetailActivity refused = last;
                refused.findViewById(R.id.tvJoinUnit).performClick();
                waitFor("applied again", () -> "审核中".equals(joinButton(refused)));
            }
        }
        last.findViewById(R.id.tvJoinUnit).performClick();   // pending: nothing to do
        settle();
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST") && r.contains("join/community")).count());
    }

    /** J19 rule: paging goes on from the last row's date and ends quietly, pull-refresh starts over, and a member gets the members' list with its members-only topics from the start. */
    @Test
    public void pagesByDateRefreshesAndShowsMembersOnlyTopics() {
        addTopics(12, 10);
        MTCommunityDetailActivity visitor = open(12);
        waitFor("first page", () -> rows(visitor).contains("第1篇"));
        assertFalse(rows(visitor).contains("本周设计分享"));                 // members only
        visitor.onLoadMore();
        waitFor("end of list", () -> reached("subject/get/community/12/open/" + topicDate(1)));
        settle();
        assertEquals(10, visitor.mAdapter.getCount());

        int me = user("设计师");
        member(12, me, 0, 1);
        loggedInAs(me);
        MTCommunityDetailActivity member = openAndSettle(12);
        assertTrue(reached("subject/get/community/12/0/"));                    // the members' list from the start
        member.onRefresh();
        waitFor("members' list", () -> reached("subject/get/community/12/0/"));
        settle();
        assertEquals(10, member.mAdapter.getCount());                           // the first page again, not appended
        member.onLoadMore();
        waitFor("older members-only topic", () -> rows(member).endsWith("第1篇\n本周设计分享（仅成员可见）\n"));
        assertTrue(reached("subject/get/community/12/" + topicDate(1)));
    }

    /** J19 rule: a topic just published in the community goes after the pinned topics, or last when every loaded topic is pinned. */
    @Test
    public void newTopicGoesAfterThePinnedOnes() {
        server.data().getJSONArray("subjects").getJSONObject(3).put("recommend", 1);   // topic 54: all of 13 pinned
        MTCommunityDetailActivity some = open(11);
        MTCommunityDetailActivity all = open(13);
        waitFor("topics", () -> rows(some).contains("需求评审") && rows(all).contains("创业第一年"));
        some.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_SUBJECT_CREATE")
                .putExtra("CODE_RESULT", new MTSubject(11, ADMIN_ID, "新的产品话题", null, "", 0, 0, 0, 0)));
        all.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_SUBJECT_CREATE")
                .putExtra("CODE_RESULT", new MTSubject(13, ADMIN_ID, "新的创业话题", null, "", 0, 0, 0, 0)));
        settle();
        assertEquals("欢迎来到产品经理交流圈\n新的产品话题\n需求评审的几个小技巧\n", rows(some));
        assertEquals("创业第一年的经验\n新的创业话题\n", rows(all));
    }

    /** J19 rule: a like for a topic opened from the list, given after a switch to the other tab, leaves that tab's rows as they are. */
    @Test
    public void likeAfterTabSwitchLeavesTheRows() {
        MTCommunityDetailActivity detail = open(11);
        waitFor("topics", () -> rows(detail).equals("欢迎来到产品经理交流圈\n需求评审的几个小技巧\n"));
        detail.mLvListView.performItemClick(null, 1 + detail.mLvListView.getHeaderViewsCount(), 1);
        detail.findViewById(R.id.tvLabelQuality).performClick();
        waitFor("quality topics", () -> rows(detail).equals("需求评审的几个小技巧\n"));
        detail.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_LIKE_COUNT").putExtra("SUBJECT_ID", 52).putExtra("CODE_RESULT", true));
        settle();
        assertEquals("需求评审的几个小技巧\n", rows(detail));
    }

    private static MTCommunityDetailActivity open(int communityId) {
        Intent intent = new Intent().putExtra("ID_COMMUNITY", communityId);
        return Robolectric.buildActivity(MTCommunityDetailActivity.class, intent).setup().get();
    }

    /** Opened, with its info, admins, join state and topics back. */
    private static MTCommunityDetailActivity openAndSettle(int communityId) {
        int before = server.requests().size();
        MTCommunityDetailActivity detail = open(communityId);
        waitFor("replies", () -> server.requests().size() >= before + 3);
        settle();
        return detail;
    }

    private static MTCommunityDetailActivity join(int communityId) {
        MTCommunityDetailActivity detail = openAndSettle(communityId);
        detail.findViewById(R.id.tvJoinUnit).performClick();
        return detail;
    }

    private static String joinButton(Activity detail) {
        return ((TextView) detail.findViewById(R.id.tvJoinUnit)).getText().toString();
    }

    /** The titles of the topic rows, one a line, in list order. */
    private static String rows(MTBaseListActivity list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.mAdapter.getCount(); i++) {
            sb.append(((TextView) list.mAdapter.getView(i, null, list.mLvListView).findViewById(R.id.tvItemTitle)).getText()).append('\n');
        }
        return sb.toString();
    }

    private static EditText field(Activity fields, int index) {
        return ((ViewGroup) fields.findViewById(R.id.layoutJoinFields)).getChildAt(index).findViewById(R.id.etFieldValue);
    }

    /** Picks an entry of the option menu dialog just shown (MTBaseActivity.showOptionMenu). */
    private static void pickOption(String entry) {
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ListView menu = (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().contains(entry)) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + entry);
    }

    /** Topics "第1篇".."第n篇", public and unpinned, newer than the seed's; the third is quality. */
    private static void addTopics(int communityId, int n) {
        for (int i = 1; i <= n; i++) {
            server.data().getJSONArray("subjects").add(new JSONObject().fluentPut("id", 700 + i).fluentPut("communityId", communityId)
                    .fluentPut("userId", ADMIN_ID).fluentPut("subject", "第" + i + "篇").fluentPut("content", "<p>内容" + i + "</p>")
                    .fluentPut("open", 0).fluentPut("status", 1).fluentPut("recommend", 0).fluentPut("quality", i == 3 ? 1 : 0)
                    .fluentPut("createDate", topicDate(i)).fluentPut("updateDate", topicDate(i)));
        }
    }

    private static long topicDate(int i) {
        return 1796500000000L + i * 60000L;
    }

    private static int user(String nickname) {
        int id = server.data().getIntValue("nextId");
        server.data().put("nextId", id + 1);
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", id).fluentPut("nickname", nickname));
        return id;
    }

    /** A member record: role 0 member / 1 admin, status 0 pending / 1 joined / 2 quit / 3 refused. */
    private static void member(int communityId, int userId, int role, int status) {
        server.data().getJSONArray("members").add(new JSONObject().fluentPut("id", userId * 100 + communityId)
                .fluentPut("communityId", communityId).fluentPut("userId", userId).fluentPut("role", role)
                .fluentPut("status", status).fluentPut("createDate", System.currentTimeMillis()));
    }

    private static JSONObject member(int communityId, int userId) {
        for (Object o : server.data().getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("communityId") == communityId && m.getIntValue("userId") == userId) return m;
        }
        return null;
    }
}
