/*
 * Drives the join-request audit screen of community 12. applicant seeds pending requests, the
 * screen is built for an admin, and rows renders each adapter row as nickname and state so whole
 * lists can be compared. Agree and refuse are clicked on rows built from the adapter. The stored
 * request objects and the server's log of calls then confirm what the screen sent.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MTMemberAuditActivityTest extends JobTest {

    /** J26: an admin approves one applicant and refuses another; the screen marks the requests as seen. */
    @Test
    public void adminApprovesOneApplicantAndRefusesAnother() {
        // Each applicant call returns its stored request, so the request's status can be read
        // after the audit.
        JSONObject jia = applicant("申请人甲");
        JSONObject yi = applicant("申请人乙");
        loggedInAs(ADMIN_ID);
        MTMemberAuditActivity audit = Robolectric.buildActivity(MTMemberAuditActivity.class,
                new Intent().putExtra("CODE_ID_COMMUNITY", 12)).setup().get();
        // The later applicant is listed first, and the admin's own approved membership ends the
        // list.
        waitFor("requests", () -> rows(audit).equals("申请人乙 待审核|申请人甲 待审核|馒头管理员 已同意|"));
        // reached confirms the screen requested the path that names community 12 and the admin
        // user.
        assertTrue(reached("GET", "my/get/assistant/12/user/" + ADMIN_ID));

        ((EditText) audit.findViewById(R.id.etSearchMember)).setText("申请人丙");           // nobody by that name
        waitFor("no result", () -> texts(audit).contains("没有搜索结果"));
        ((EditText) audit.findViewById(R.id.etSearchMember)).setText("申请人");
        waitFor("applicants", () -> rows(audit).equals("申请人乙 待审核|申请人甲 待审核|"));

        // Row 1 is the first applicant, who is agreed; row 0 is the second applicant, who is
        // refused.
        row(audit, 1).findViewById(R.id.tvItemAgree).performClick();
        row(audit, 0).findViewById(R.id.tvItemReject).performClick();
        waitFor("audited", () -> rows(audit).equals("申请人乙 已拒绝|申请人甲 已同意|"));
        // Status 1 marks an agreed request and 3 a refused one; both were 0 while pending.
        assertEquals(1, jia.getIntValue("status"));
        assertEquals(3, yi.getIntValue("status"));
        // The PUT body must name the admin as auditor and carry the agreed applicant's user id.
        assertTrue(reached("PUT", "join/status/cause", "\"auditor\":" + ADMIN_ID, "\"userId\":" + jia.getIntValue("userId")));
    }

    /** J26 rule: emptying the search (or leaving only spaces) brings back the list of requests. */
    @Test
    public void clearedSearchListsTheRequestsAgain() {
        applicant("申请人甲");
        loggedInAs(ADMIN_ID);
        MTMemberAuditActivity audit = Robolectric.buildActivity(MTMemberAuditActivity.class,
                new Intent().putExtra("CODE_ID_COMMUNITY", 12)).setup().get();
        waitFor("requests", () -> rows(audit).equals("申请人甲 待审核|馒头管理员 已同意|"));
        ((EditText) audit.findViewById(R.id.etSearchMember)).setText("申请人");
        waitFor("found", () -> rows(audit).equals("申请人甲 待审核|"));
        ((EditText) audit.findViewById(R.id.etSearchMember)).setText(" ");
        // A single space here restores the same two rows as the first load.
        waitFor("requests again", () -> rows(audit).equals("申请人甲 待审核|馒头管理员 已同意|"));
    }

    private static View row(MTMemberAuditActivity audit, int index) {
        // Builds the row fresh with no convertView, so its buttons belong to this position.
        return audit.mAdapter.getView(index, null, audit.mLvListView);
    }

    /** Each row as "nickname state|", "待审核" while it still has the agree/refuse buttons. */
    private static String rows(MTMemberAuditActivity audit) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < audit.mAdapter.getCount(); i++) {
            View row = row(audit, i);
            // A pending row hides the state label, so the label's visibility stands for whether
            // the buttons are shown.
            TextView state = row.findViewById(R.id.tvItemState);
            sb.append(((TextView) row.findViewById(R.id.tvItemName)).getText()).append(' ')
                    .append(state.getVisibility() == View.VISIBLE ? state.getText() : "待审核").append('|');
        }
        return sb.toString();
    }

    /** A new user whose request to join community 12 waits for an admin. */
    private static JSONObject applicant(String nickname) {
        // nextId is taken and bumped as in the member-admin test and used as both the user id and
        // the request id.
        int id = server.data().getIntValue("nextId");
        server.data().put("nextId", id + 1);
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", id).fluentPut("nickname", nickname));
        // role 0 with status 0 makes this a pending request to join as a plain member.
        JSONObject request = new JSONObject().fluentPut("id", id).fluentPut("communityId", 12).fluentPut("userId", id)
                .fluentPut("role", 0).fluentPut("status", 0).fluentPut("createDate", System.currentTimeMillis() + id);
        server.data().getJSONArray("members").add(request);
        return request;
    }
}
