/*
 * Checks what the topic detail screen reads and shows: body, likers, paged comments and replies,
 * like and unlike on topic and comment, reply expansion, login gating and the comments-only mode.
 * Helpers add users, likes and comments to server.data() before a screen opens. Here open returns
 * without waiting, so each test waits on the list's rendered text. listed and row render every
 * adapter position into fresh views, so they see rows that are off screen and reflect the
 * adapter's current data.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MTTopicDetailActivityTest extends JobTest {
    /**
     * Base createDate for seeded likes and comments; comments add whole minutes to it so their
     * order is fixed.
     */
    private static final long DAY = 1796500000000L;

    /** J31: a topic shows its body, author, community, likers and its comments with replies, ten at a time. */
    @Test
    public void readsTopicWithLikersAndPagedComments() {
        user(4001, "读者甲");
        user(4002, "读者乙");
        like(1, 52, 4001);
        like(1, 52, 4002);
        // Eleven root comments one minute apart on topic 52, so the first page of ten holds the
        // second to the eleventh and leaves out the first.
        for (int i = 1; i <= 11; i++) comment(7000 + i, 52, 4001, "第" + i + "楼", 1, 52, DAY + i * 60000L);
        // A level 2 reply under the newest comment, shown inside that comment's row.
        comment(7100, 52, 4002, "同意楼上", 2, 7011, DAY + 20 * 60000L);

        MTTopicDetailActivity activity = open(52);
        ListView list = activity.findViewById(R.id.lvListView);
        waitFor("the comments", () -> listed(list).contains("第11楼"));
        String shown = listed(list);
        for (String part : new String[] {"需求评审的几个小技巧", "产品经理交流圈", "馒头管理员", "2个赞", "共有 11 个回复", "读者乙 : 同意楼上", "第2楼"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        assertFalse(shown.contains("第1楼"));
        WebView body = activity.findViewById(R.id.wvTopicContent);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>评审前先把问题写清楚。</p>"));
        // Two liker avatars plus one further child in the heads container.
        assertEquals(1 + 2, ((ViewGroup) activity.findViewById(R.id.layoutLikeHeads)).getChildCount());

        // The last adapter position is the loading row; clicking it asks for comments older than
        // the oldest one shown.
        list.performItemClick(null, list.getCount() - 1, 0);
        waitFor("the older comments", () -> listed(list).contains("第1楼"));
        // The oldest comment shown is the second, at DAY plus two minutes, and that time is the
        // cursor in the path.
        assertTrue(reached("/all/comment/" + (DAY + 2 * 60000L) + "/page/1/size/10"));
        // Eleven root comments fill eleven rows; the reply does not take a row of its own.
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** J32: a reader likes and unlikes the topic and a comment; the counts and the likers follow. */
    @Test
    public void likesAndUnlikesTopicAndComment() {
        user(4003, "读者丙");
        loggedInAs(4003);
        MTTopicDetailActivity activity = open(51);
        ListView list = activity.findViewById(R.id.lvListView);
        waitFor("the comment", () -> listed(list).contains("欢迎大家多多交流！"));
        View heads = activity.findViewById(R.id.layoutLikeHeads);
        // Topic 51 starts with no likes, so the heads container is hidden.
        assertEquals(View.GONE, heads.getVisibility());

        activity.findViewById(R.id.ivLikeIcon).performClick();
        // One liker avatar plus the extra child make two.
        waitFor("the liker shown", () -> ((ViewGroup) heads).getChildCount() == 2);
        assertTrue(listed(list).contains("1个赞"));
        assertTrue(reached("POST", "/like/create", "\"objectType\":1", "\"objectId\":51"));
        activity.findViewById(R.id.ivLikeIcon).performClick();
        waitFor("the like taken back", () -> heads.getVisibility() == View.GONE);
        // The unlike removes the like row from the data rather than marking it.
        assertTrue(likes().isEmpty());

        // row builds a new view on each call, so the second lookup reads the count as it stands
        // after the first like.
        row(list, "欢迎大家多多交流！").findViewById(R.id.layoutItemLike).performClick();
        waitFor("the comment liked", () -> "1".equals(likeCount(list)));
        // 61 is the id of the comment whose row was clicked.
        assertEquals(61, likes().getJSONObject(0).getIntValue("objectId"));
        row(list, "欢迎大家多多交流！").findViewById(R.id.layoutItemLike).performClick();
        waitFor("the comment unliked", () -> "0".equals(likeCount(list)));
        assertTrue(likes().isEmpty());
    }

    /** J31 rule: a comment shows its first four replies; "展开" pages in the rest after the last shown, then says there are no more. */
    @Test
    public void expandsRepliesAfterTheFirstFour() {
        user(4004, "读者丁");
        comment(7200, 53, 4004, "本周分享收到", 1, 53, DAY);
        // Six replies one minute apart under comment 7200; only the first four show with the
        // comment.
        for (int i = 1; i <= 6; i++) comment(7200 + i, 53, ADMIN_ID, "回复" + i, 2, 7200, DAY + i * 60000L);
        MTTopicDetailActivity activity = open(53);
        ListView list = activity.findViewById(R.id.lvListView);
        waitFor("the comment", () -> listed(list).contains("回复4"));
        assertFalse(listed(list).contains("回复5"));

        View spread = row(list, "本周分享收到").findViewById(R.id.tvItemActionSpread);
        assertEquals(View.VISIBLE, spread.getVisibility());
        spread.performClick();
        waitFor("the other replies", () -> listed(list).contains("回复6"));
        // The expansion asks for children after the fourth reply's time, DAY plus four minutes,
        // with page 1 and size 10.
        assertTrue(reached("/comment/get/comment/7200/child/" + (DAY + 4 * 60000L) + "/page/1/size/10"));
        row(list, "本周分享收到").findViewById(R.id.tvItemActionSpread).performClick();
        // A second expansion finds nothing after the sixth reply, so a toast says so and the
        // expand link is then hidden.
        waitFor("no more replies", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(list, "本周分享收到").findViewById(R.id.tvItemActionSpread).getVisibility());
    }

    /** J32 rules: a logged-out tap on like asks to log in; a like the server refuses shows its reason and keeps the count. */
    @Test
    public void likeNeedsLoginAndRefusedLikeKeepsCount() {
        user(4005, "读者戊");
        like(1, 54, 4005);
        MTTopicDetailActivity activity = open(54);
        ListView list = activity.findViewById(R.id.lvListView);
        waitFor("the topic", () -> listed(list).contains("1个赞"));
        activity.findViewById(R.id.ivLikeIcon).performClick();
        // Logged out, the like icon starts the login screen for a result and sends no like
        // request.
        assertEquals(MTWXLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(reached("/like/create"));

        loggedInAs(4005);
        activity.findViewById(R.id.ivLikeIcon).performClick();
        // User 4005 already likes topic 54, so the server refuses and its message is shown.
        waitFor("the refusal", () -> "你已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(listed(list).contains("1个赞"));
        // The refused like adds no row, and the count stays at one.
        assertEquals(1, likes().size());
    }

    /** J31 rule: opened for its comments only, the screen lists them without the topic. */
    @Test
    public void reviewOnlyListsTheComments() {
        MTTopicDetailActivity activity = Robolectric.buildActivity(MTTopicDetailActivity.class, new Intent()
                .putExtra("ID_TOPIC", 51).putExtra(MTTopicDetailActivity.CODE_REVIEW_ONLY, true)).setup().get();
        ListView list = activity.findViewById(R.id.lvListView);
        waitFor("the comment", () -> listed(list).contains("欢迎大家多多交流！"));
    }

    private static MTTopicDetailActivity open(int topicId) {
        return Robolectric.buildActivity(MTTopicDetailActivity.class, new Intent().putExtra("ID_TOPIC", topicId)).setup().get();
    }

    private static String likeCount(ListView list) {
        return ((TextView) row(list, "欢迎大家多多交流！").findViewById(R.id.tvItemLikeCount)).getText().toString();
    }

    /** Every row of the list as the adapter renders it, scrolled into view or not. */
    private static String listed(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Each position, headers and footers included, is inflated into a new view with no
        // recycled one, so off-screen rows count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private static JSONArray likes() {
        return server.data().getJSONArray("likes");
    }

    private static void user(int userId, String nickname) {
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", userId).fluentPut("nickname", nickname)
                .fluentPut("ustatus", 1));
    }

    private static void like(int type, int objectId, int userId) {
        // The id is 6000 plus the current count, taken before the add, so ids stay distinct while
        // rows are only added; subjectId copies objectId, which fits topic likes.
        likes().add(new JSONObject().fluentPut("id", 6000 + likes().size()).fluentPut("objectType", type).fluentPut("objectId", objectId)
                .fluentPut("userId", userId).fluentPut("parentUserId", ADMIN_ID).fluentPut("communityId", 11)
                .fluentPut("subjectId", objectId).fluentPut("createDate", DAY));
    }

    /** A comment as the stand-in keeps it: a root (type 1) is its own thread, a reply joins its parent's. */
    private static void comment(int id, int subjectId, int userId, String text, int type, int parentId, long date) {
        server.data().getJSONArray("comments").add(new JSONObject().fluentPut("id", id).fluentPut("communityId", 11)
                .fluentPut("subjectId", subjectId).fluentPut("userId", userId).fluentPut("commentContent", text)
                .fluentPut("commentType", type).fluentPut("parentId", parentId).fluentPut("status", 1)
                .fluentPut("createDate", date).fluentPut("_root", type == 1 ? id : parentId));
    }
}
