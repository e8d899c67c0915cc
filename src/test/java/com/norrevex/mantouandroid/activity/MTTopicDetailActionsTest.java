/*
 * Drives the topic detail screen through its write actions against the test server's data: replies
 * at two levels, deleting replies, comments and topics, toggling top, quality and headline,
 * sharing, and which actions each role is offered. seedCommunity and seedReply add rows to
 * server.data() before a screen opens. open builds the activity and holds until that screen's
 * comment request has gone out. The menu helpers read and click rows of the latest option dialog,
 * and the assertions read the same data collections back to confirm what each request changed.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class MTTopicDetailActionsTest extends JobTest {
    /**
     * User ids for the seeded community: MOD is given role 1 in seedCommunity, and the other two
     * get role 0.
     */
    private static final int AUTHOR = 2001, MOD = 2002, MEMBER = 2003;

    /** Three users of community 11 (a member who writes, its second admin, a plain member) and a topic of the first. */
    private static void seedCommunity() {
        JSONObject db = server.data();
        Object[][] users = {{AUTHOR, "作者小王", 0}, {MOD, "圈管小赵", 1}, {MEMBER, "路人小李", 0}};
        for (Object[] u : users) {
            db.getJSONArray("users").add(obj("userId", u[0], "nickname", u[1], "ustatus", 1));
            // Membership ids are the user id plus 100 (2101, 2102, 2103), so they stay distinct;
            // u[2] fills the role column.
            db.getJSONArray("members").add(obj("id", (int) u[0] + 100, "communityId", 11, "userId", u[0], "role", u[2],
                    "status", 1, "createDate", 1796100000000L));
        }
        // Topic 70 starts with headline 1 and quality 0, so for it the super admin's menu offers
        // the headline-cancel item and the set-quality item in actionMenuFollowsAdminLevel.
        db.getJSONArray("subjects").add(obj("id", 70, "communityId", 11, "userId", AUTHOR, "subject", "我的第一篇",
                "content", "<p>第一次发帖</p>", "open", 0, "status", 1, "recommend", 0, "quality", 0, "headline", 1,
                "viewCount", 0, "createDate", 1796500000000L, "updateDate", 1796500000000L));
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        // Reads the arguments as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at kv[i + 1], and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A reply (level 2) under the seed's comment 61 on topic 51. */
    private static void seedReply(int id, int userId, String text) {
        // The createDate grows with the id, so a higher id sorts as a later reply; _root 61 files
        // the row under comment 61's thread.
        server.data().getJSONArray("comments").add(obj("id", id, "communityId", 11, "subjectId", 51, "userId", userId,
                "commentContent", text, "commentType", 2, "parentId", 61, "parentUserId", ADMIN_ID, "status", 1,
                "_root", 61, "createDate", 1796206000000L + id, "updateDate", 1796206000000L + id));
    }

    private static MTTopicDetailActivity open(int topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTTopicDetailActivity.class).putExtra("ID_TOPIC", topicId);
        return open(intent);
    }

    private static MTTopicDetailActivity open(Intent intent) {
        // Counts requests first so the wait only looks at those made after this point; a test that
        // opens several screens would otherwise find an earlier comment request and stop waiting
        // at once.
        int before = server.requests().size();
        MTTopicDetailActivity a = Robolectric.buildActivity(MTTopicDetailActivity.class, intent).setup().get();
        waitFor("the topic and its comments", () -> server.requests().subList(before, server.requests().size()).toString().contains("/all/comment/"));
        settle();
        return a;
    }

    private static int comments(int subjectId) {
        int n = 0;
        // Counts every row with that subject id whatever its status, so a deletion lowers the
        // count only if the row leaves the collection.
        for (Object c : server.data().getJSONArray("comments")) n += ((JSONObject) c).getIntValue("subjectId") == subjectId ? 1 : 0;
        return n;
    }

    private static JSONObject subject(int id) {
        for (Object s : server.data().getJSONArray("subjects")) if (((JSONObject) s).getIntValue("id") == id) return (JSONObject) s;
        // Null tells the caller the topic row is gone.
        return null;
    }

    /** The rows of the option menu that showOptionMenu put up last: its list inside the dialog's custom view. */
    private static ListView menu() {
        ViewGroup custom = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        // Relies on the dialog's custom view holding a container whose first child is the list; a
        // different layout makes this cast fail.
        return (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
    }

    private static String menuItems() {
        ListView lv = menu();
        StringBuilder sb = new StringBuilder();
        // Each adapter item is a map; its name entry is appended with a trailing bar, so two items
        // read as "编辑|删除|".
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name")).append('|');
        return sb.toString();
    }

    /** Picks the item with that text in the menu that is shown. */
    private static void choose(String item) {
        // The bar is escaped because split takes a regex; split also drops the empty string after
        // the trailing bar, so list indexes match adapter positions.
        int pos = Arrays.asList(menuItems().split("\\|")).indexOf(item);
        assertTrue(item + " in " + menuItems(), pos >= 0);
        // The row view comes straight from the adapter, not from the list's children, so the click
        // works even before the dialog's list has laid out its rows; the position doubles as the
        // id.
        menu().performItemClick(menu().getAdapter().getView(pos, null, menu()), pos, pos);
    }

    /** Opens the topic's action menu and picks an item. */
    private static void pick(Activity a, String item) {
        a.findViewById(R.id.ivHeaderActions).performClick();
        choose(item);
    }

    /** A tap on the text of a reply line, which its clickable span answers. */
    private static void tapText(TextView line) {
        Spanned text = (Spanned) line.getText();
        // Takes the first clickable span that covers the last character; a line with none throws
        // ArrayIndexOutOfBoundsException, and plain text fails the cast to Spanned.
        text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(line);
    }

    private static TextView line(Activity a, String part) {
        ViewGroup replies = a.findViewById(R.id.layoutReviews);
        for (int i = 0; i < replies.getChildCount(); i++) {
            // Every child of the reply container is taken to be a TextView; the first one
            // containing the text wins.
            TextView t = (TextView) replies.getChildAt(i);
            if (t.getText().toString().contains(part)) return t;
        }
        throw new AssertionError("no reply line with " + part + " in " + texts(replies));
    }

    /** Taps the list row that shows the text. */
    private static boolean clickRow(View root, String text) {
        // Searches depth first and returns true once a row is clicked; only rows the list has laid
        // out as children are seen, so the row must be on screen.
        if (root instanceof ListView) {
            ListView lv = (ListView) root;
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (texts(lv.getChildAt(i)).contains(text)) {
                    // A child's index is not its adapter position once the list scrolls or has
                    // headers, so the list is asked for the position.
                    int pos = lv.getPositionForView(lv.getChildAt(i));
                    return lv.performItemClick(lv.getChildAt(i), pos, lv.getItemIdAtPosition(pos));
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (clickRow(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.etReplyBottom)).setText(text);
        a.findViewById(R.id.btnSendBottom).performClick();
    }

    /** J34: a member replies to a comment (level 2) and to someone's reply under it (level 3). */
    @Test
    public void repliesInlineToCommentAndToReply() {
        seedCommunity();
        seedReply(80, MOD, "欢迎新人");
        loggedInAs(MEMBER);
        MTTopicDetailActivity a = open(51);

        // The reply icon on comment 61's row opens the bottom bar aimed at that comment's author,
        // as the hint shows.
        a.findViewById(R.id.ivItemReply).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutReplyBottom).getVisibility());
        assertEquals("回复馒头管理员:", ((EditText) a.findViewById(R.id.etReplyBottom)).getHint().toString());
        // Whitespace alone counts as empty: it brings a toast and sends no create request.
        send(a, "  ");
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        assertFalse(reached("comment/create"));

        send(a, "同意，很有帮助");
        waitFor("my reply under the comment", () -> texts(a).contains("路人小李 : 同意，很有帮助"));
        // Tapping reply 80's text re-targets the bar at its author, so the next send is a level 3
        // reply with parent 80.
        tapText(line(a, "欢迎新人"));
        assertEquals("回复圈管小赵:", ((EditText) a.findViewById(R.id.etReplyBottom)).getHint().toString());
        send(a, "谢谢小赵");
        waitFor("my reply to the reply", () -> texts(a).contains("路人小李 回复 圈管小赵 : 谢谢小赵"));
        assertTrue(reached("comment/create", "\"commentType\":3", "\"parentId\":80"));
        // Comment 61, reply 80 and the two sent replies make 4 rows on topic 51.
        assertEquals(4, comments(51));
    }

    /** J35: a member deletes their own reply; a community admin deletes someone else's comment. */
    @Test
    public void deletesOwnReplyAndAdminDeletesAnyComment() {
        seedCommunity();
        seedReply(81, MEMBER, "我说错了");
        loggedInAs(MEMBER);
        MTTopicDetailActivity a = open(51);
        // The member neither wrote comment 61 nor is an admin, so its action icon stays invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ivItemActions).getVisibility());
        tapText(line(a, "我说错了"));
        // Confirms the delete dialog that tapping one's own reply brings up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("my reply gone", () -> !texts(a).contains("我说错了"));
        assertTrue(reached("DELETE", "comment/delete/81"));
        a.finish();

        loggedInAs(MOD);
        MTTopicDetailActivity b = open(51);
        // As the community's role-1 member, this user sees the action icon on a comment someone
        // else wrote.
        assertEquals(View.VISIBLE, b.findViewById(R.id.ivItemActions).getVisibility());
        b.findViewById(R.id.ivItemActions).performClick();
        choose("删除");
        waitFor("the comment gone", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(b).contains("欢迎大家多多交流！"));
        // Reply 81 was already removed, so 0 means comment 61 left the data too.
        assertEquals(0, comments(51));
    }

    /** J36: the author deletes their topic from the home feed's detail page; it leaves the feed. */
    @Test
    public void authorDeletesOwnTopicAndItLeavesTheFeed() {
        seedCommunity();
        loggedInAs(AUTHOR);
        MTHomeActivity home = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        waitFor("my topic in the feed", () -> texts(home).contains("我的第一篇"));
        assertTrue(clickRow(home.getWindow().getDecorView(), "我的第一篇"));
        // The detail screen is built from the very intent the feed row started, so its extras come
        // from the feed and not from this test.
        Intent started = shadowOf(home).getNextStartedActivity();
        MTTopicDetailActivity a = open(started);

        pick(a, "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting closes the screen with RESULT_OK and removes the subject row from the data.
        waitFor("the page closes", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(null, subject(70));
        // No result is passed back to the home screen here, yet after settling its feed must no
        // longer show the title.
        settle();
        assertFalse(texts(home).contains("我的第一篇"));
    }

    /** J37: the super admin untops and tops, sets and cancels quality, and cancels and sets the headline. */
    @Test
    public void superAdminTopsQualifiesAndSetsHeadline() {
        loggedInAs(ADMIN_ID);
        MTTopicDetailActivity a = open(51);
        // Both tag views are fetched once, and the same objects are polled as the toggles change
        // their visibility.
        View top = a.findViewById(R.id.ivTagImageTop), quality = a.findViewById(R.id.ivTagImageQuality);

        // Topic 51 starts topped and as a headline, which is why the menu first offers the untop
        // and headline-cancel items.
        pick(a, "取消置顶");
        waitFor("untopped", () -> top.getVisibility() == View.GONE);
        pick(a, "置顶");
        waitFor("topped", () -> top.getVisibility() == View.VISIBLE);
        pick(a, "设为精华");
        waitFor("quality", () -> quality.getVisibility() == View.VISIBLE);
        assertEquals("已设为精华", ShadowToast.getTextOfLatestToast());
        assertEquals(1, subject(51).getIntValue("quality"));
        pick(a, "取消精华");
        waitFor("not quality", () -> quality.getVisibility() == View.GONE);
        pick(a, "取消首页推荐");
        waitFor("off the home feed", () -> "已取消头条".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, subject(51).getIntValue("headline"));
        pick(a, "推荐到首页");
        waitFor("back on the home feed", () -> "已设为头条".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, subject(51).getIntValue("headline"));
        // The headline request puts the topic id and the acting user's id in its path.
        assertTrue(reached("PUT", "subject/set/headline/51/user/189735"));
        // Recommend must still read 1 after the headline toggles, and quality 0 after its set and
        // cancel.
        assertEquals(1, subject(51).getIntValue("recommend"));
        assertEquals(0, subject(51).getIntValue("quality"));
    }

    /** J38: sharing a topic hands its title, intro and link to the share board. */
    @Test
    public void sharesTopic() {
        MTTopicDetailActivity a = open(52);
        a.findViewById(R.id.btn_topbar_btn1).performClick();
        // The last ShareAction built by the share button carries the topic's title, the start of
        // its body text and its link.
        ShareAction shared = ShareAction.sLastShared;
        assertEquals("需求评审的几个小技巧", shared.title);
        // The intro begins with the body's first paragraph without its p tags, so only its start
        // is checked.
        assertTrue(shared.text, shared.text.startsWith("评审前先把问题写清楚。"));
        assertEquals("http://app.topics.example/subject/52", shared.targetUrl);
    }

    /** J35-J37 rule: the action menu follows the admin level (author, community admin, super admin, plain member). */
    @Test
    public void actionMenuFollowsAdminLevel() {
        seedCommunity();
        loggedInAs(AUTHOR);
        // The author gets edit and delete only, edit first; a role-1 member also gets top and
        // quality with edit last, and the super admin adds the headline-cancel item because topic
        // 70 is a headline.
        assertEquals("编辑|删除|", openMenu(open(70)));
        loggedInAs(MOD);
        assertEquals("置顶|设为精华|删除|编辑|", openMenu(open(70)));
        loggedInAs(ADMIN_ID);
        assertEquals("置顶|设为精华|删除|编辑|取消首页推荐|", openMenu(open(70)));
        loggedInAs(MEMBER);
        // A plain member who did not write the topic gets no header icon: it is INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, open(70).findViewById(R.id.ivHeaderActions).getVisibility());
    }

    private static String openMenu(Activity a) {
        a.findViewById(R.id.ivHeaderActions).performClick();
        return menuItems();
    }
}
