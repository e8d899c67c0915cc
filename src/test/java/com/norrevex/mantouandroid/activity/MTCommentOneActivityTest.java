/*
 * Drives the single-comment screen with Robolectric against the test server's data. The first test
 * seeds a second user and that user's reply to comment 61, then opens the screen for 61 as the
 * admin. It then replies to the comment and to the reply, likes and unlikes, deletes a reply, and
 * finally deletes the comment. The second test stops the shared Volley queue before the screen
 * starts, so the like control can be checked before any reply arrives. The helpers find reply
 * lines by their text, tap a line's clickable span, and type and send into the bottom reply box.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.MTNetEngine;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MTCommentOneActivityTest extends JobTest {

    /**
     * Builds a JSONObject from alternating keys and values, so obj("id", 80, "status", 1) gives
     * {id:80, status:1}. Every even slot must be a String, and kv must have even length, or the
     * cast or kv[i + 1] throws.
     */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Goes through the children of layoutReviews in order and returns the first line containing
     * part, so a part shared by two lines finds the earlier one. Every child is cast to TextView.
     * With no match the test fails and lists all texts.
     */
    private static TextView line(MTCommentOneActivity a, String part) {
        ViewGroup replies = a.findViewById(R.id.layoutReviews);
        for (int i = 0; i < replies.getChildCount(); i++) {
            TextView t = (TextView) replies.getChildAt(i);
            if (t.getText().toString().contains(part)) return t;
        }
        throw new AssertionError("no reply line with " + part + " in " + texts(replies));
    }

    /** A tap on the text of a reply line, which its clickable span answers. */
    private static void tapText(TextView line) {
        Spanned text = (Spanned) line.getText();
        // Takes the clickable span covering the last character of the line. The cast needs styled
        // text, and [0] throws if no span covers that character.
        text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(line);
    }

    private static void send(MTCommentOneActivity a, String text) {
        ((EditText) a.findViewById(R.id.etReplyBottom)).setText(text);
        // The text is set before the click, so the click sends exactly this text; an empty string
        // exercises the empty-input toast.
        a.findViewById(R.id.btnSendBottom).performClick();
    }

    /** J40: the author of comment 61 reads its thread, replies to it and to a reply, likes and unlikes it, deletes a reply and then the comment. */
    @Test
    public void readsRepliesLikesAndDeletesInOneThread() {
        // A second user, so the thread holds a reply that is not the admin's own and that can be
        // answered by name.
        server.data().getJSONArray("users").add(obj("userId", 2002, "nickname", "圈管小赵", "ustatus", 1));
        // parentId and _root 61 put comment 80 into comment 61's thread, and parentUserId
        // addresses it to the admin.
        server.data().getJSONArray("comments").add(obj("id", 80, "communityId", 11, "subjectId", 51, "userId", 2002,
                "commentContent", "欢迎新人", "commentType", 2, "parentId", 61, "parentUserId", ADMIN_ID, "status", 1,
                "_root", 61, "createDate", 1796206000000L, "updateDate", 1796206000000L));
        loggedInAs(ADMIN_ID);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTCommentOneActivity.class).putExtra("CODE_COMMENT_ID", 61);
        MTCommentOneActivity a = Robolectric.buildActivity(MTCommentOneActivity.class, intent).setup().get();
        // Reply lines read "nickname : text", which is what texts(a) is searched for.
        waitFor("the thread", () -> texts(a).contains("圈管小赵 : 欢迎新人"));
        assertTrue(texts(a).contains("欢迎大家多多交流！"));

        a.findViewById(R.id.ivItemReply).performClick();
        // The reply icon addresses the next reply to the comment's author, and the hint shows that
        // target.
        assertEquals("回复馒头管理员:", ((EditText) a.findViewById(R.id.etReplyBottom)).getHint().toString());
        send(a, "");
        // An empty send is answered with a toast instead of a reply.
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
        send(a, "补充一句：每周五有分享");
        waitFor("my reply in the thread", () -> texts(a).contains("馒头管理员 : 补充一句：每周五有分享"));
        // Tapping the reply's text retargets the reply box to that reply's author, so the next
        // line reads "回复 圈管小赵".
        tapText(line(a, "欢迎新人"));
        send(a, "谢谢小赵");
        waitFor("my reply to the reply", () -> texts(a).contains("馒头管理员 回复 圈管小赵 : 谢谢小赵"));

        a.findViewById(R.id.layoutItemLike).performClick();
        // The count goes from 0 to 1 once the like is saved; the request body names object 61.
        waitFor("the like counted", () -> "1".contentEquals(((TextView) a.findViewById(R.id.tvItemLikeCount)).getText()));
        assertTrue(reached("POST", "like/create", "\"objectId\":61"));
        // The control stays enabled after liking, so a second tap can take the like back.
        assertTrue(a.findViewById(R.id.layoutItemLike).isEnabled());
        a.findViewById(R.id.layoutItemLike).performClick();
        waitFor("the like taken back", () -> "0".contentEquals(((TextView) a.findViewById(R.id.tvItemLikeCount)).getText()));
        assertTrue(reached("DELETE", "like/delete"));

        tapText(line(a, "谢谢小赵"));
        // Tapping one's own reply brings up a confirm dialog; its positive button deletes the
        // reply.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("my reply to the reply gone", () -> !texts(a).contains("谢谢小赵"));

        a.findViewById(R.id.ivItemActions).performClick();
        ViewGroup custom = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        // In the actions dialog the menu ListView is the first child of the first child of
        // android.R.id.custom. Item 0 here is the delete entry, which closes the page with a
        // toast.
        ListView menu = (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitFor("the page closes", a::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The comment's text must be gone from the server's comments.
        assertFalse(server.data().getJSONArray("comments").toString().contains("欢迎新人"));
    }

    /** J40 rule: the like can't be tapped until the thread it likes has loaded. */
    @Test
    public void likeWaitsForTheThread() {
        loggedInAs(ADMIN_ID);
        // Reads the private mRequestQueue of the MTNetEngine singleton by reflection. Stopping it
        // holds every request, so the screen is set up before the thread can load.
        RequestQueue queue = ReflectionHelpers.getField(MTNetEngine.getInstance(), "mRequestQueue");
        queue.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTCommentOneActivity.class).putExtra("CODE_COMMENT_ID", 61);
        MTCommentOneActivity a = Robolectric.buildActivity(MTCommentOneActivity.class, intent).setup().get();
        assertFalse(a.findViewById(R.id.layoutItemLike).isEnabled());
        // Restarting the queue lets the held request through, and the like control becomes enabled
        // once the thread is in.
        queue.start();
        waitFor("the thread", () -> a.findViewById(R.id.layoutItemLike).isEnabled());
    }
}
