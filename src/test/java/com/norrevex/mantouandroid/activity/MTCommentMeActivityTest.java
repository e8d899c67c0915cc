package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MTCommentMeActivityTest extends JobTest {

    /**
     * Arguments alternate key and value. An odd count runs past the end of the array and throws.
     */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** To the super admin: a comment on his topic 52 (level 2) and a reply to his comment 61 (level 3), and a like. */
    private static void seed() {
        // The server's data is changed in place, and the reset in JobTest's @Before restores the
        // seed for the next test.
        JSONObject db = server.data();
        db.getJSONArray("users").add(obj("userId", 2002, "nickname", "圈管小赵", "ustatus", 1));
        db.getJSONArray("users").add(obj("userId", 2003, "nickname", "路人小李", "ustatus", 1));
        // Comment 90 is a type 1 comment on topic 52, so its parent is the topic itself and it is
        // its own thread root.
        db.getJSONArray("comments").add(obj("id", 90, "communityId", 11, "subjectId", 52, "userId", 2003, "commentContent", "评审清单能分享吗",
                "commentType", 1, "parentId", 52, "parentUserId", ADMIN_ID, "status", 1, "_root", 90, "createDate", 1796300000000L));
        // Comment 91 is a type 2 reply to the admin's comment 61, and 61 is also the thread root
        // that the "full comment" item opens.
        db.getJSONArray("comments").add(obj("id", 91, "communityId", 11, "subjectId", 51, "userId", 2002, "commentContent", "已经置顶了",
                "commentType", 2, "parentId", 61, "parentUserId", ADMIN_ID, "status", 1, "_root", 61, "createDate", 1796290000000L));
        db.getJSONArray("likes").add(obj("id", 95, "objectType", 1, "objectId", 51, "userId", 2003, "parentUserId", ADMIN_ID,
                "communityId", 11, "subjectId", 51, "createDate", 1796300000000L));
    }

    /** Picks an item of the row's option menu (回复 / 查看完整评论 / 查看原帖). */
    private static void pick(ListView list, String rowText, int item) {
        tapRow(list, rowText);
        // The option list sits two levels inside the dialog's custom frame, so a change to that
        // layout breaks this lookup.
        ViewGroup custom = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        ListView menu = (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    /** J41 (and the Messages tab): the tab shows the unread counts, its row opens the list; reply, open the thread, open the topic. */
    @Test
    public void listsCommentsToMeAndRepliesOpensThreadAndTopic() {
        seed();
        loggedInAs(ADMIN_ID);
        MTHomeActivity home = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        // The third tab indicator switches home to the Messages tab, which fetches the unread
        // counts.
        home.findViewById(R.id.id_indicator_three).performClick();
        TextView comments = home.findViewById(R.id.tvMsgCommentCount), likes = home.findViewById(R.id.tvMsgLikeCount);
        // The count badges become visible only once the counts reply is handled. The seed gives
        // two comments and one like.
        waitFor("the unread counts", () -> comments.getVisibility() == View.VISIBLE && likes.getVisibility() == View.VISIBLE);
        assertEquals("2", comments.getText().toString());
        assertEquals("1", likes.getText().toString());
        home.findViewById(R.id.layoutMsgComment).performClick();
        // This call takes the started intent off the queue, and the same intent then builds the
        // list screen so it gets any extras home put in.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MTCommentMeActivity.class.getName(), started.getComponent().getClassName());

        MTCommentMeActivity a = Robolectric.buildActivity(MTCommentMeActivity.class, started).setup().get();
        ListView list = a.findViewById(R.id.lvListView);
        waitFor("comments to me", () -> texts(a).contains("评审清单能分享吗") && texts(a).contains("已经置顶了"));
        shownRow(list, "评审清单能分享吗").findViewById(R.id.tvItemReply).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutReplyBottom).getVisibility());
        a.findViewById(R.id.btnSendBottom).performClick();
        // Sending with an empty box shows this toast and, as the later request check assumes,
        // sends no request.
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etReplyBottom)).setText("会后发到群里");
        a.findViewById(R.id.btnSendBottom).performClick();
        waitFor("the reply sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A reply to the level-2 comment 90 must go out as a type 2 comment whose parent is 90,
        // carrying the typed text.
        assertTrue(reached("comment/create", "\"commentType\":2", "\"parentId\":90", "会后发到群里"));

        // Item 1 on the reply row opens the full comment screen for thread 61.
        pick(list, "已经置顶了", 1);
        assertEquals(61, shadowOf(a).getNextStartedActivity().getIntExtra("CODE_COMMENT_ID", 0));
        // Item 2 on the first row opens topic 52, started for a result.
        pick(list, "评审清单能分享吗", 2);
        assertEquals(52, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("ID_TOPIC", 0));
    }

    /** J41 rule: logged out, the screen asks for a login; when that is cancelled it closes instead of asking again. */
    @Test
    public void closesWhenLoginIsCancelled() {
        // No loggedInAs call is made here, so setup runs create through resume while logged out,
        // and that starts the login screen for a result.
        ActivityController<MTCommentMeActivity> controller = Robolectric.buildActivity(MTCommentMeActivity.class).setup();
        MTCommentMeActivity a = controller.get();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MTWXLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The result is delivered between pause and resume, as when the user comes back from the
        // login screen.
        controller.pause();
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        // After a cancel the screen finishes, and the empty queue shows that no second login was
        // started.
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
