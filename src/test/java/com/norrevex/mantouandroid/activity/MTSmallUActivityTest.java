/*
 * Tests the assistant message list. Each message seeded into the server data shows as a row ending
 * in 点击查看详情, which opens its community or topic. Older messages load in pages of ten when the user
 * pulls down at the top. Rows are read from the adapter behind the list's header wrapper. Paging
 * is checked through the request paths the server received, where the number before the limit is
 * the createDate of the oldest message shown.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MTSmallUActivityTest extends JobTest {
    /**
     * Base createDate: message n is stamped T0 plus n minutes, so a higher n is newer.
     */
    private static final long T0 = 1796600000000L;

    /** An assistant message to the super admin; objectType 1 links community objectId, 2 links topic objectId. */
    private static void message(int n, int objectType, int objectId, String text) {
        JSONObject m = new JSONObject();
        // Ids start at 301 for message 1.
        m.put("id", 300 + n);
        m.put("userId", ADMIN_ID);
        m.put("objectType", objectType);
        m.put("objectId", objectId);
        // A topic message (type 2) is tied to community 12.
        m.put("communityId", objectType == 1 ? objectId : 12);
        m.put("message", text);
        m.put("status", 1);
        m.put("createDate", T0 + n * 60000L);
        server.data().getJSONArray("messages").add(m);
    }

    private static MTSmallUActivity open() {
        loggedInAs(ADMIN_ID);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTSmallUActivity.class);
        MTSmallUActivity a = Robolectric.buildActivity(MTSmallUActivity.class, intent).setup().get();
        waitFor("the messages", () -> rows(a).length() > 0);
        return a;
    }

    /** The text of every message row the list holds, top to bottom, one line each. */
    private static String rows(MTSmallUActivity a) {
        ListView list = a.findViewById(R.id.lvListView);
        // Unwrapping HeaderViewListAdapter leaves out header and footer rows, so only messages are
        // read.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) sb.append(((TextView) rows.getView(i, null, list).findViewById(R.id.tvItemMsgText)).getText()).append('\n');
        return sb.toString();
    }

    /** The user's pull down at the top of the list. */
    private static void pullDown(MTSmallUActivity a) {
        ListView list = a.findViewById(R.id.lvListView);
        // Selecting row 0 and idling puts the list at its top before the gesture starts.
        list.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 200, 300, 400, 500};
        // One touch drags from y 100 down to 500 at x 100, a 400 px pull, with every event using
        // the same time t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (float y : ys) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[4], 0));
    }

    /** J43: assistant messages show oldest first; tapping one opens its community or its topic. */
    @Test
    public void showsMessagesAndOpensTheirCommunityOrTopic() {
        message(1, 1, 12, "你已成功加入圈子「设计师私享会」");
        message(2, 2, 53, "你的文章「本周设计分享（仅成员可见）」被设为精华");
        MTSmallUActivity a = open();
        assertEquals("你已成功加入圈子「设计师私享会」点击查看详情\n你的文章「本周设计分享（仅成员可见）」被设为精华点击查看详情\n", rows(a));

        ListView list = a.findViewById(R.id.lvListView);
        // Children 1 and 2 are the two message rows; child 0 sits above them.
        View first = list.getChildAt(1), second = list.getChildAt(2);
        first.findViewById(R.id.tvItemMsgText).performClick();
        Intent community = shadowOf(a).getNextStartedActivity();
        assertEquals(MTCommunityDetailActivity.class.getName(), community.getComponent().getClassName());
        // The community message opens community 12, its objectId.
        assertEquals(12, community.getIntExtra("ID_COMMUNITY", 0));
        second.findViewById(R.id.tvItemMsgText).performClick();
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(MTTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(53, topic.getIntExtra("ID_TOPIC", 0));
    }

    /** J43 rule: the newest ten come first; each pull at the top adds the older ones above them, until none are left. */
    @Test
    public void pullAtTopLoadsOlderMessagesAbove() {
        for (int n = 1; n <= 12; n++) message(n, 1, 11, "消息" + n + "号");
        MTSmallUActivity a = open();
        // Of 12 messages, the newest ten (3 to 12) are loaded and shown oldest at top.
        assertTrue(rows(a), rows(a).startsWith("消息3号"));
        assertEquals(10, rows(a).split("\n").length);
        // The first page asks with 0 where later pages give a time.
        assertTrue(reached("assistant/user/189735/0/0/limit/10"));

        pullDown(a);
        // The pull puts messages 1 and 2 above message 3, making twelve rows.
        waitFor("the older two above", () -> rows(a).split("\n").length == 12);
        assertTrue(rows(a), rows(a).startsWith("消息1号"));
        assertTrue(rows(a).contains("消息2号点击查看详情\n消息3号"));
        // The second request passes T0 + 180000, the createDate of message 3, the oldest already
        // shown.
        assertTrue(reached("assistant/user/189735/0/" + (T0 + 3 * 60000L) + "/limit/10"));

        pullDown(a);
        ListView list = a.findViewById(R.id.lvListView);
        // The next pull finds nothing before message 1 and shows 没有更多了 in the list's first row,
        // position 0 of the full adapter including headers.
        waitFor("nothing older, said at the top", () -> texts(list.getAdapter().getView(0, null, list)).contains("没有更多了"));
        // That request passed T0 + 60000, the createDate of message 1.
        assertTrue(reached("assistant/user/189735/0/" + (T0 + 60000L) + "/limit/10"));
        assertEquals(12, rows(a).split("\n").length);
    }
}
