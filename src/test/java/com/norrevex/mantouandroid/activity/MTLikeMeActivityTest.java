/*
 * Checks the screen that lists likes on the logged-in user's content. obj and like seed the likes
 * into the test server's data, and the activity is built while logged out. The test then answers
 * the login request the screen starts and reads the rows. Each like also adds its liker as a user,
 * which is where a row's nickname comes from.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MTLikeMeActivityTest extends JobTest {

    /**
     * Builds a JSONObject from alternating keys and values; the keys must be Strings and the array
     * must have an even length, or the cast or the index throws.
     */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void like(int id, int userId, String nickname, int objectType, int objectId, int subjectId) {
        server.data().getJSONArray("users").add(obj("userId", userId, "nickname", nickname, "ustatus", 1));
        // parentUserId ADMIN_ID points every like at the admin's own content, and createDate grows
        // with id so each like gets its own time.
        server.data().getJSONArray("likes").add(obj("id", id, "objectType", objectType, "objectId", objectId, "userId", userId,
                "parentUserId", ADMIN_ID, "communityId", 11, "subjectId", subjectId, "createDate", 1796300000000L + id));
    }

    /** J42: logged out it asks for the login first; then the likes of my topic and my comment, which open the topic and the liker. */
    @Test
    public void listsLikesToMeAfterLoginAndOpensTopicAndLiker() {
        like(96, 2003, "路人小李", 1, 52, 52);
        like(97, 2002, "圈管小赵", 2, 61, 51);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTLikeMeActivity.class);
        MTLikeMeActivity a = Robolectric.buildActivity(MTLikeMeActivity.class, intent).setup().get();
        // Logged out, the screen's first act is to start MTWXLoginActivity for a result.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MTWXLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login is set before the OK result arrives, so the screen's reload after login finds
        // a session.
        loggedInAs(ADMIN_ID);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());

        ListView list = a.findViewById(R.id.lvListView);
        waitFor("both likes", () -> texts(list).contains("路人小李") && texts(list).contains("圈管小赵"));
        assertTrue(texts(shownRow(list, "圈管小赵")).endsWith("赞了你的评论\n欢迎大家多多交流！\n"));
        assertTrue(texts(shownRow(list, "路人小李")).endsWith("赞了你的文章\n需求评审的几个小技巧\n"));

        tapRow(list, "圈管小赵");
        // The comment like (objectType 2, objectId 61, subjectId 51) opens topic 51, which shows
        // the screen opens the subject, not the liked object.
        assertEquals(51, shadowOf(a).getNextStartedActivity().getIntExtra("ID_TOPIC", 0));
        // For the article like, objectId and subjectId are both 52, and tapping its content text
        // opens topic 52.
        shownRow(list, "路人小李").findViewById(R.id.tvItemContent).performClick();
        assertEquals(52, shadowOf(a).getNextStartedActivity().getIntExtra("ID_TOPIC", 0));
        // Tapping the nickname of the same row opens the liker's card instead of the topic.
        shownRow(list, "路人小李").findViewById(R.id.tvItemUsername).performClick();
        Intent liker = shadowOf(a).getNextStartedActivity();
        assertEquals(MTPersonOtherActivity.class.getName(), liker.getComponent().getClassName());
        assertEquals(2003, liker.getIntExtra("USER_ID", 0));
    }
}
