/*
 * Checks the community settings screen. It covers which rows show for the admin level and join
 * state passed in the intent, and saving auto-audit through community/modifyv2. It also covers
 * sharing the invite link, turning a switch back when the server refuses, showing quit after a
 * login broadcast, and keeping an edited name in later saves. Every screen is built with open from
 * three extras, and loaded waits until the audit switch is visible, meaning the community has been
 * read, before any tap. shown reduces a screen to which of five fixed labels appear, so each
 * expectation is one string.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.config.MTConfig;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MTCommunitySettingActivityTest extends JobTest {

    /** J22: an admin sees the community's settings, turns auto-audit on and invites friends with the community link. */
    @Test
    public void adminTurnsOnAutoAuditAndSharesTheLink() {
        int me = user("管理员小张");
        member(12, me, 1, 1);
        loggedInAs(me);
        MTConfig.setUserName("管理员小张");
        // The user is a real admin of 12, and the screen is told admin level 4 and join state 2;
        // setUserName supplies the name used in the share title below.
        Activity settings = loaded(open(12, 4, 2).get());
        assertEquals("编辑资料 成员管理 成员审核 自动审核 退出社区", shown(settings));
        // Community 12 starts without auto-audit, so the switch starts unchecked.
        assertFalse(auditSwitch(settings).isChecked());

        auditSwitch(settings).performClick();
        waitFor("saved", () -> community(12).getIntValue("autoAudit") == 1);
        // The save carries the new autoAudit, the acting user's id and the community's name.
        assertTrue(reached("PUT", "community/modifyv2", "\"autoAudit\":1", "\"handleUserId\":" + me, "设计师私享会"));
        waitFor("confirmation", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.layoutInvideFriend).performClick();
        settle();
        // The link is built from the community id and the current user's id.
        assertEquals("http://app.sample-school.example/community/12?userId=" + me, ShareAction.sLastShared.targetUrl);
        assertEquals("管理员小张向你推荐社区：设计师私享会", ShareAction.sLastShared.title);
        assertEquals("设计师的小圈子，加入需要管理员审核。", ShareAction.sLastShared.text);
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** J22 rule: level 8 gets the admin rows without quit, level 4 with quit, a member only quit, an applicant nothing; a toggle the server refuses turns back. */
    @Test
    public void rowsFollowAdminLevelAndRefusedToggleTurnsBack() {
        loggedInAs(ADMIN_ID);
        // Level 8 shows the admin rows without quit, level 4 adds quit, level 0 with join state 2
        // shows only quit, and join state 1 shows none.
        assertEquals("编辑资料 成员管理 成员审核 自动审核", shown(open(11, 8, 2).get()));
        assertEquals("编辑资料 成员管理 成员审核 自动审核 退出社区", shown(open(11, 4, 2).get()));
        assertEquals("退出社区", shown(open(11, 0, 2).get()));
        assertEquals("", shown(open(11, 0, 1).get()));

        // Role 0 in community 13 while the screen is told level 4, so the tap is sent and the
        // server refuses it.
        int former = user("前管理员");                         // no longer an admin, the screen still says 4
        member(13, former, 0, 1);
        loggedInAs(former);
        Activity settings = loaded(open(13, 4, 2).get());
        auditSwitch(settings).performClick();
        waitFor("refusal", () -> "只有管理员可以修改圈子".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the switch goes back to checked, and community 13 keeps autoAudit 1.
        assertTrue(auditSwitch(settings).isChecked());
        assertEquals(1, community(13).getIntValue("autoAudit"));
    }

    /** J21 rule: a visitor asked to log in on the settings screen then gets quit only if joined, not while pending. */
    @Test
    public void loginOnSettingsShowsQuitToJoinedMemberOnly() {
        int joined = user("已加入的");
        int pending = user("审核中的");
        member(12, joined, 0, 1);
        member(12, pending, 0, 0);
        for (int me : new int[] {joined, pending}) {
            // User id 0 makes the screen open for a visitor.
            MTConfig.setUserId(0);
            Activity settings = loaded(open(12, 0, 0).get());     // as a visitor's detail screen opens it
            settings.findViewById(R.id.layoutInvideFriend).performClick();
            // Inviting while logged out starts the login screen instead of sharing.
            assertEquals(MTWXLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            loggedInAs(me);
            // The login broadcast makes the screen check this user's join state for community 12.
            settings.sendBroadcast(new Intent("com.norrevex.mantouandroid.ACTION_LOGIN_STATE").putExtra("CODE_LOGIN_STATE", true));
            waitFor("join state", () -> reached("check/join/community/12/user/" + me));
            settle();
            // Quit shows for the joined member and stays hidden for the pending one.
            assertEquals(me == joined, settings.findViewById(R.id.tvQuitUnit).getVisibility() == View.VISIBLE);
        }
    }

    /** J22/J24 rule: back from editing the community, an auto-audit toggle sends the edited name, not the one first loaded. */
    @Test
    public void toggleAfterEditKeepsTheEditedName() {
        loggedInAs(ADMIN_ID);
        // The controller is kept so the screen can be paused and resumed after the edit.
        ActivityController<MTCommunitySettingActivity> controller = open(11, 8, 2);
        Activity settings = loaded(controller.get());
        settings.findViewById(R.id.layoutEditInfo).performClick();
        Activity edit = Robolectric.buildActivity(MTCommunityEditActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        waitFor("community", () -> texts(edit).contains("产品经理交流圈"));
        edit.findViewById(R.id.layoutUnitName).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT", "产品人俱乐部"));
        waitFor("renamed", () -> "产品人俱乐部".equals(community(11).getString("name")));

        controller.pause().resume();
        // Waits until community/get/11 has been requested three times, the last one after the
        // resume, so the switch works on the reread community.
        waitFor("read again", () -> server.requests().stream().filter(r -> r.contains("community/get/11")).count() == 3);
        settle();
        auditSwitch(settings).performClick();
        // Toggling the switch saves autoAudit 2.
        waitFor("saved", () -> community(11).getIntValue("autoAudit") == 2);
        // The save kept the edited name instead of putting back the name first loaded.
        assertEquals("产品人俱乐部", community(11).getString("name"));
    }

    private static ActivityController<MTCommunitySettingActivity> open(int communityId, int adminLevel, int joinState) {
        // The screen gets everything it shows from these three extras; nothing else is passed in.
        Intent intent = new Intent().putExtra("CODE_ID_COMMUNITY", communityId).putExtra("CODE_ADMIN_LEVEL", adminLevel)
                .putExtra("CODE_JOIN_STATE", joinState);
        return Robolectric.buildActivity(MTCommunitySettingActivity.class, intent).setup();
    }

    /** Once the community is read, the switch shows and takes taps. */
    private static Activity loaded(Activity settings) {
        waitFor("community", () -> auditSwitch(settings).getVisibility() == View.VISIBLE);
        return settings;
    }

    private static CompoundButton auditSwitch(Activity settings) {
        return settings.findViewById(R.id.switchAudit);
    }

    /** Which of the admin rows and the quit button are shown. */
    private static String shown(Activity settings) {
        String all = texts(settings);
        return Stream.of("编辑资料", "成员管理", "成员审核", "自动审核", "退出社区").filter(all::contains).collect(Collectors.joining(" "));
    }

    private static JSONObject community(int id) {
        // Maps id to index by id - 11 (11 to 0, 12 to 1, 13 to 2), which holds only while the
        // communities are seeded in that order.
        return server.data().getJSONArray("communities").getJSONObject(id - 11);
    }

    private static int user(String nickname) {
        int id = server.data().getIntValue("nextId");
        server.data().put("nextId", id + 1);
        // Same id counter as elsewhere, but these users also get ustatus 1.
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", id).fluentPut("nickname", nickname).fluentPut("ustatus", 1));
        return id;
    }

    /** A member record: role 0 member / 1 admin, status 0 pending / 1 joined. */
    private static void member(int communityId, int userId, int role, int status) {
        // The record id is userId * 100 + communityId, one per user and community while
        // communityId stays below 100.
        server.data().getJSONArray("members").add(new JSONObject().fluentPut("id", userId * 100 + communityId).fluentPut("communityId", communityId)
                .fluentPut("userId", userId).fluentPut("role", role).fluentPut("status", status).fluentPut("createDate", System.currentTimeMillis()));
    }
}
