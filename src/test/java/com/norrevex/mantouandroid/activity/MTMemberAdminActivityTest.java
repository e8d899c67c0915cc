/*
 * Drives a community's member-admin screen. member seeds users and their membership records into
 * the server data, and open builds the screen with a community id and an admin level. The other
 * helpers read the adapter rows as one string and work the row menus. After each step the test
 * checks the screen and also reads the member record back from the same data, so a role or status
 * change is verified in both places. Row indexes given to the menu helpers are adapter rows; the
 * ListView header count is added before clicking.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MTMemberAdminActivityTest extends JobTest {

    /** J25: the owner lists the members, finds one by nickname, makes her admin and back, and removes another member. */
    @Test
    public void ownerSearchesPromotesDemotesAndRemoves() {
        // Both users join community 11 as plain members; the owner row comes from the data seeded
        // beforehand.
        int qiang = member(11, "阿强", 0);
        int zhen = member(11, "阿珍", 0);
        loggedInAs(ADMIN_ID);
        MTMemberAdminActivity admin = open(11, 8);
        // Rows are grouped by role, with a label only on the first row of each group: the owner,
        // then both members under one label.
        waitFor("members", () -> rows(admin).equals("社长 馒头管理员|成员 阿强|阿珍|"));

        search(admin, "不存在的人");                                             // nobody: an empty result, no crash
        waitFor("no result", () -> texts(admin).contains("没有搜索结果"));
        search(admin, "阿珍");
        waitFor("found", () -> rows(admin).equals("成员 阿珍|"));
        // After the search only one row is left, so row 0 is zhen.
        menuOfRow(admin, 0, "设为管理员");
        waitFor("promoted", () -> rows(admin).equals("管理员 阿珍|"));
        assertEquals("设置管理员成功", ShadowToast.getTextOfLatestToast());
        // record returns the stored object, so it shows the role the server wrote: 1 after
        // promotion and 0 after demotion.
        assertEquals(1, record(11, zhen).getIntValue("role"));
        menuOfRow(admin, 0, "取消管理员");
        waitFor("demoted", () -> rows(admin).equals("成员 阿珍|"));
        assertEquals(0, record(11, zhen).getIntValue("role"));

        search(admin, "");
        waitFor("everyone", () -> rows(admin).contains("阿强"));
        // The row index is the count of '|' before the name: in the full list owner|qiang|zhen the
        // prefix before qiang holds one '|', giving row 1.
        menuOfRow(admin, rows(admin).substring(0, rows(admin).indexOf("阿强")).replaceAll("[^|]", "").length(), "移除成员");
        waitFor("removed", () -> !rows(admin).contains("阿强"));
        // Removal keeps the record and sets its status to 2 rather than deleting it.
        assertEquals(2, record(11, qiang).getIntValue("status"));
    }

    /** J25 rule: the owner may promote, demote and remove; an admin may only remove plain members; a member gets no menu. */
    @Test
    public void menusFollowTheAdminLevel() {
        // Community 12 gets one admin (role 1) and one plain member (role 0), so with the owner
        // the list has three rows.
        member(12, "二当家", 1);
        member(12, "小透明", 0);
        loggedInAs(ADMIN_ID);
        // Level 8 gives both menus, level 4 only the removal of the plain member, and level 0 no
        // menu at all; each string is the owner row, then the member's menu, then the admin's.
        assertEquals("社长 馒头管理员 / 设为管理员 移除成员 / 取消管理员 移除成员", menus(open(12, 8)));
        assertEquals("社长 馒头管理员 / 移除成员 / -", menus(open(12, 4)));
        assertEquals("社长 馒头管理员 / - / -", menus(open(12, 0)));
    }

    /** J25 rule: a member removed while the owner searches leaves the list that the search shows as it is. */
    @Test
    public void removalDuringSearchKeepsTheSearchResult() {
        int qiang = member(11, "阿强", 0);
        member(11, "阿珍", 0);
        loggedInAs(ADMIN_ID);
        MTMemberAdminActivity admin = open(11, 8);
        waitFor("members", () -> rows(admin).equals("社长 馒头管理员|成员 阿强|阿珍|"));
        // Row 1 is qiang, removed while the full list shows; the search typed next must not bring
        // that row back.
        menuOfRow(admin, 1, "移除成员");
        search(admin, "阿珍");
        // A wait condition could not tell a stale list from the right one here, so the test
        // settles and then compares.
        settle();
        assertEquals("成员 阿珍|", rows(admin));
        assertEquals(2, record(11, qiang).getIntValue("status"));
    }

    private static MTMemberAdminActivity open(int communityId, int adminLevel) {
        // The intent names no component; buildActivity supplies the class.
        Intent intent = new Intent().putExtra("CODE_ID_COMMUNITY", communityId).putExtra("CODE_ADMIN_LEVEL", adminLevel);
        return Robolectric.buildActivity(MTMemberAdminActivity.class, intent).setup().get();
    }

    /** For 12's owner, member and admin rows (in list order owner, admin, member): the menu each row opens, "-" for none. */
    private static String menus(MTMemberAdminActivity admin) {
        // Waits for the owner, admin and member rows before any click is made.
        waitFor("members", () -> admin.mAdapter.getCount() == 3);
        StringBuilder sb = new StringBuilder(rows(admin).substring(0, rows(admin).indexOf('|')));
        // Row 2 is the member and row 1 the admin, so the member's menu is written first.
        for (int row : new int[] {2, 1}) {
            // A row without a menu opens no dialog; comparing the latest dialog by identity before
            // and after the click detects that.
            Dialog before = ShadowDialog.getLatestDialog();
            // The ListView position counts header views, while the id stays the adapter row.
            admin.mLvListView.performItemClick(null, row + admin.mLvListView.getHeaderViewsCount(), row);
            Dialog menu = ShadowDialog.getLatestDialog();
            sb.append(" /");
            if (menu == before) {
                sb.append(" -");
                continue;
            }
            ListView items = options(menu);
            // Items print as a map with a name key; the regex keeps only the value, so the string
            // holds bare entry labels.
            for (int i = 0; i < items.getCount(); i++) sb.append(' ').append(items.getItemAtPosition(i).toString().replaceAll("\\{name=(.*)\\}", "$1"));
            // Dismissed so that the next row's click is compared against this dialog and no menu
            // stays open.
            menu.dismiss();
        }
        return sb.toString();
    }

    /** Opens a row's menu and picks an entry. */
    private static void menuOfRow(MTMemberAdminActivity admin, int row, String entry) {
        admin.mLvListView.performItemClick(null, row + admin.mLvListView.getHeaderViewsCount(), row);
        ListView items = options(ShadowDialog.getLatestDialog());
        for (int i = 0; i < items.getCount(); i++) {
            // Matches by substring and picks the first entry containing the text; if no entry
            // matches, the AssertionError names the missing entry.
            if (items.getItemAtPosition(i).toString().contains(entry)) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + entry);
    }

    private static ListView options(Dialog menu) {
        ViewGroup custom = menu.findViewById(android.R.id.custom);
        // Assumes the dialog's custom frame holds a container whose first child is the list; any
        // other layout there makes the casts fail.
        return (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
    }

    /**
     * Setting the text alone runs the search, as the waits after each call show; an empty string
     * brings the whole list back.
     */
    private static void search(MTMemberAdminActivity admin, String nickname) {
        ((EditText) admin.findViewById(R.id.etSearchMember)).setText(nickname);
    }

    /** Each row as "[role label ]nickname|", the label only where a role's group starts. */
    private static String rows(MTMemberAdminActivity admin) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < admin.mAdapter.getCount(); i++) {
            // getView with a null convertView inflates a fresh row each time, so the text read is
            // what the adapter gives for that position now.
            ViewGroup row = (ViewGroup) admin.mAdapter.getView(i, null, admin.mLvListView);
            TextView level = row.findViewById(R.id.tvMemeberLevel);
            if (level.getVisibility() == android.view.View.VISIBLE) sb.append(level.getText()).append(' ');
            sb.append(((TextView) row.findViewById(R.id.tvItemName)).getText()).append('|');
        }
        return sb.toString();
    }

    /** A new user who joined the community with role 0 member / 1 admin. */
    private static int member(int communityId, String nickname, int role) {
        // nextId is read and bumped in the data so each new user gets its own id, which serves as
        // both the user id and the membership record id.
        int id = server.data().getIntValue("nextId");
        server.data().put("nextId", id + 1);
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", id).fluentPut("nickname", nickname));
        // status 1 is an active membership; createDate grows with id so that members added later
        // are newer.
        server.data().getJSONArray("members").add(new JSONObject().fluentPut("id", id).fluentPut("communityId", communityId)
                .fluentPut("userId", id).fluentPut("role", role).fluentPut("status", 1).fluentPut("createDate", System.currentTimeMillis() + id));
        return id;
    }

    private static JSONObject record(int communityId, int userId) {
        // A linear scan in which the first record matching both ids wins.
        for (Object o : server.data().getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("communityId") == communityId && m.getIntValue("userId") == userId) return m;
        }
        throw new AssertionError("no record");
    }
}
