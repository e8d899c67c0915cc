/*
 * Covers the screen that shows another user's card, and the drafts mode it also serves. addUser
 * seeds user 2006 before each test with published topics, drafts and one membership. open builds
 * the screen from the caller's intent and keeps the activity and its list in fields, and tapRow
 * returns the intent that a tap started. Reopening the screen replaces both fields, so every later
 * lookup acts on the newest screen.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MTPersonOtherActivityTest extends JobTest {

    private MTPersonOtherActivity activity;
    private ListView list;

    /** User 2006 of its own: two published topics, two drafts, a member of community 12. */
    @Before
    public void addUser() {
        JSONArray subjects = server.data().getJSONArray("subjects");
        // Company and jobtitle together form the card's position line.
        server.data().getJSONArray("users").add(JSON.parseObject("{userId:2006,nickname:'韩梅',company:'星火教育',jobtitle:'教研主管',ustatus:1}"));
        // Status 1 topics are published and status 2 topics are drafts; the drafts sit in two
        // different communities so the drafts list can be seen to span both.
        subjects.add(JSON.parseObject("{id:711,communityId:12,userId:2006,subject:'课堂里的排版',open:0,status:1,createDate:1796500000000}"));
        subjects.add(JSON.parseObject("{id:712,communityId:12,userId:2006,subject:'给孩子讲配色',open:0,status:1,createDate:1796510000000}"));
        subjects.add(JSON.parseObject("{id:713,communityId:12,userId:2006,subject:'还没写完的教案',open:0,status:2,createDate:1796520000000}"));
        subjects.add(JSON.parseObject("{id:714,communityId:11,userId:2006,subject:'半成品的访谈提纲',open:0,status:2,createDate:1796530000000}"));
        // One active membership makes the card's community count 1.
        server.data().getJSONArray("members").add(JSON.parseObject("{id:830,communityId:12,userId:2006,role:0,status:1,createDate:1796400000000}"));
    }

    /** Opens the screen with the intent its caller built. */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(MTPersonOtherActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.lvListView);
    }

    /**
     * Delegates to JobTest's row tap, then returns the intent that tap started, or null if none
     * was started.
     */
    private Intent tapRow(String text) {
        tapRow(list, text);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** J17: another user's card (opened as MTActionUtils.goPersonOther does) with counts, published topics and communities. */
    @Test
    public void showsAnotherUsersCardTopicsAndCommunities() {
        open(new Intent(RuntimeEnvironment.getApplication(), MTPersonOtherActivity.class).putExtra("USER_ID", 2006));
        // The counts read 2 topics and 1 community, because the two drafts are left out of the
        // topic count.
        waitFor("card", () -> texts(activity).contains("韩梅\n星火教育 教研主管\n2\n文章\n1\n社区\n"));
        showRow(list, "topics", "给孩子讲配色\n");
        showRow(list, "the older topic", "课堂里的排版\n");
        // A draft of the same community does not appear among the published topics.
        assertFalse(texts(list).contains("还没写完的教案"));
        assertEquals(712, tapRow("给孩子讲配色").getIntExtra("ID_TOPIC", 0));

        // The community header switches the same list from topics to communities.
        activity.findViewById(R.id.layoutHeaderCommunity).performClick();
        showRow(list, "communities", "设计师私享会\n");
        Intent community = tapRow("设计师私享会");
        // The community's name and id come from the seeded community 12.
        assertEquals(MTCommunityDetailActivity.class.getName(), community.getComponent().getClassName());
        assertEquals(12, community.getIntExtra("ID_COMMUNITY", 0));
    }

    /** J17 rule: a user who gave no company or position shows no position line; an unknown user is reported. */
    @Test
    public void blankProfileShowsNoPositionAndUnknownUserIsReported() {
        server.data().getJSONArray("users").add(JSON.parseObject("{userId:2007,nickname:'用户5566',ustatus:1}"));
        open(new Intent(RuntimeEnvironment.getApplication(), MTPersonOtherActivity.class).putExtra("USER_ID", 2007));
        // Only the nickname shows, because this record has no company and no jobtitle.
        waitFor("card", () -> texts(activity).contains("用户5566\n"));
        assertEquals(View.GONE, activity.findViewById(R.id.tvPosition).getVisibility());

        // User 4040 is in no seeded data, so the screen reports it instead of showing a card.
        open(new Intent(RuntimeEnvironment.getApplication(), MTPersonOtherActivity.class).putExtra("USER_ID", 4040));
        waitFor("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J18: "more" under Me opens my drafts, which lists only my unpublished topics; a tap opens one for editing. */
    @Test
    public void moreOpensMyDraftsForEditing() {
        loggedInAs(2006);
        MTPersonMoreActivity more = Robolectric.buildActivity(MTPersonMoreActivity.class).setup().get();
        more.findViewById(R.id.layoutDrafts).performClick();
        // The drafts screen is this same activity, built from the intent MTPersonMoreActivity
        // started.
        open(shadowOf(more).getNextStartedActivity());
        waitFor("drafts", () -> texts(list).contains("还没写完的教案"));
        // (?s) lets .* span newlines; the title comes first, then the newer draft of community 11,
        // then the older one of 12.
        assertTrue(texts(activity).matches("(?s)我的草稿\n.*半成品的访谈提纲\n.*还没写完的教案\n.*"));
        // Drafts mode shows neither published topics nor the card with the nickname.
        assertFalse(texts(activity).contains("课堂里的排版") || texts(activity).contains("韩梅"));

        Intent edit = tapRow("还没写完的教案");
        assertEquals(MTCreateSubjectActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the draft's id as COMMON_ID and TAG_TYPE 2.
        assertEquals(713, edit.getIntExtra("COMMON_ID", 0));
        assertEquals(2, edit.getIntExtra("TAG_TYPE", 0));
    }
}
