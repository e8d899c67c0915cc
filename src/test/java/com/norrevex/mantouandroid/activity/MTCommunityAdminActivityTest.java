/*
 * Checks an admin's messages list, which lists the communities where they are admin together with
 * their join-request state, and checks that opening one leads to its member audit. Users and
 * member records are written straight into the server data. The list is built through an
 * ActivityController so it can later be paused and resumed. Each row is read back through the
 * adapter into one comparable string. After the audit screen has shown the request, a pause and
 * resume of the list must show no new requests left.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MTCommunityAdminActivityTest extends JobTest {

    /** J27: an admin's messages list the communities with new join requests; one opens its audit, after which it has none new. */
    @Test
    public void listsCommunitiesWithNewRequestsAndOpensTheirAudit() {
        // The user is admin (role 1, status 1) of 11 and 12; the applicant (role 0, status 0) only
        // joins 12, so only community 12's row carries a request and a badge.
        int me = user("双料管理员");
        join(11, me, 1, 1);
        join(12, me, 1, 1);
        join(12, user("想加入的人"), 0, 0);
        loggedInAs(me);
        ActivityController<MTCommunityAdminActivity> controller = Robolectric.buildActivity(MTCommunityAdminActivity.class).setup();
        MTCommunityAdminActivity messages = controller.get();
        waitFor("communities", () -> rows(messages).equals("设计师私享会 1条新的加入申请 ●|产品经理交流圈 暂无新的加入申请|"));

        // Header rows come first, so position getHeaderViewsCount() is the first data row,
        // community 12 here; a null view is accepted.
        messages.mLvListView.performItemClick(null, messages.mLvListView.getHeaderViewsCount(), 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(12, open.getIntExtra("CODE_ID_COMMUNITY", 0));
        // The audit screen is opened with admin level 4.
        assertEquals(4, open.getIntExtra("CODE_ADMIN_LEVEL", 0));
        MTMemberAuditActivity audit = Robolectric.buildActivity(MTMemberAuditActivity.class, open).setup().get();
        waitFor("the request", () -> texts(audit).contains("想加入的人"));
        // The audit screen asked for this user's role in community 12.
        assertTrue(reached("GET", "my/get/assistant/12/user/" + me));

        // Pausing and resuming stands in for coming back from the audit screen.
        controller.pause().resume();                                       // back on the list
        waitFor("seen", () -> rows(messages).equals("设计师私享会 暂无新的加入申请|产品经理交流圈 暂无新的加入申请|"));
    }

    /** Each row as "name label[ ●]|", the dot when the red badge shows. */
    private static String rows(MTCommunityAdminActivity messages) {
        // Example: "设计师私享会 1条新的加入申请 ●|" for a row with a shown badge, then the same for the next
        // row.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.mAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time.
            View row = messages.mAdapter.getView(i, null, messages.mLvListView);
            sb.append(((TextView) row.findViewById(R.id.tvItemTitle)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvItemLabel1)).getText());
            if (badgeShown(row)) sb.append(" ●");
            sb.append('|');
        }
        return sb.toString();
    }

    private static boolean badgeShown(View view) {
        // True when any BadgeView in the subtree is visible. The loop checks instanceof first, so
        // a leaf that is no badge gives false at once.
        if (view instanceof BadgeView) return view.getVisibility() == View.VISIBLE;
        boolean shown = false;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown |= badgeShown(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    private static int user(String nickname) {
        // Takes the next id from the nextId counter and moves the counter on, so every call gives
        // a new user.
        int id = server.data().getIntValue("nextId");
        server.data().put("nextId", id + 1);
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", id).fluentPut("nickname", nickname));
        return id;
    }

    private static void join(int communityId, int userId, int role, int status) {
        // The record id is userId * 100 + communityId, for example user 2003 in 12 gives 200312;
        // pairs stay distinct while communityId is below 100.
        server.data().getJSONArray("members").add(new JSONObject().fluentPut("id", userId * 100 + communityId).fluentPut("communityId", communityId)
                .fluentPut("userId", userId).fluentPut("role", role).fluentPut("status", status).fluentPut("createDate", System.currentTimeMillis()));
    }
}
