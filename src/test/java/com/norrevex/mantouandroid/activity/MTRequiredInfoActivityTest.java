/*
 * Tests the first-login profile screen: setting an avatar through the image chooser and crop
 * screen, then saving nickname, company and position to the server's user record. Photo files and
 * the chooser tap come from MTImageCropActivityTest's helpers. The fill helper types the three
 * fields and taps save on whichever screen the activity field holds, so each test builds the
 * activity before calling it.
 */
package com.norrevex.mantouandroid.activity;

import static com.norrevex.mantouandroid.activity.MTImageCropActivityTest.photo;
import static com.norrevex.mantouandroid.activity.MTImageCropActivityTest.pickOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.bean.MTUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MTRequiredInfoActivityTest extends JobTest {

    private MTRequiredInfoActivity activity;

    private void fill(String nickname, String company, String position) {
        ((EditText) activity.findViewById(R.id.etNickname)).setText(nickname);
        ((EditText) activity.findViewById(R.id.etCompany)).setText(company);
        ((EditText) activity.findViewById(R.id.etPosition)).setText(position);
        activity.findViewById(R.id.btn_topbar_btn1).performClick();
    }

    /** J11: after a first login the new user uploads an avatar from the album and saves nickname, company and position; an empty position is refused. */
    @Test
    public void firstLoginCompletesAvatarAndProfile() throws Exception {
        // User 2001 is appended to the stored users at index 1, and that record is the one checked
        // after each save.
        server.data().getJSONArray("users").add(JSON.parseObject(
                "{userId:2001,username:'13912340427',mobile:'13912340427',password:'pw0427',nickname:'用户0427',ustatus:1}"));
        loggedInAs(2001);
        MTUserInfo info = new MTUserInfo();
        info.userId = 2001;
        activity = Robolectric.buildActivity(MTRequiredInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MTRequiredInfoActivity.class).putExtra("USER_INFO", info)).setup().get();

        activity.findViewById(R.id.ivHeadPhoto).performClick();
        // Option 1 of the chooser must lead to the crop screen, started for a result.
        pickOption(1);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MTImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is told which caller opened it through CODE_OPEN_WHICH, here 101.
        assertEquals(101, crop.getIntExtra("CODE_OPEN_WHICH", 0));
        // The crop screen answers with the path of a 120 by 120 photo, which the screen then
        // uploads as the avatar.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CODE_RESULT", photo("face.jpg", 120, 120).getPath()));
        waitFor("avatar upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = (JSONObject) server.data().getJSONArray("users").get(1);
        String avatar = user.getString("avatar");
        assertTrue(avatar, avatar.startsWith("http://cdn.image-host.example/uploadv2/"));

        // A position of only spaces counts as empty, and no updateUserInfo request is sent.
        fill("林晓舟", "青禾科技", "  ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(reached("updateUserInfo"));

        fill("林晓舟", "青禾科技", "前端工程师");
        waitFor("profile saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("林晓舟", user.getString("nickname"));
        assertEquals("青禾科技", user.getString("company"));
        assertEquals("前端工程师", user.getString("jobtitle"));
        // Saving the profile keeps the avatar URL set by the upload.
        assertEquals(avatar, user.getString("avatar"));
    }

    /** J11 rules: typing makes back ask to save first; opened without the user's info, the screen saves for the logged-in user. */
    @Test
    public void backAsksToSaveAndSavesWithoutPassedInfo() {
        // The record is kept in a local so its fields can be read after the save without looking
        // it up again.
        JSONObject user = JSON.parseObject("{userId:2001,username:'13912340427',mobile:'13912340427',nickname:'用户0427',ustatus:1}");
        server.data().getJSONArray("users").add(user);
        loggedInAs(2001);
        // Built with no extras, so no USER_INFO is passed and the save has to use the logged-in id
        // 2001.
        activity = Robolectric.buildActivity(MTRequiredInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etNickname)).setText("林晓舟");
        activity.onBackPressed();
        // With unsaved typing, back shows a dialog instead of closing the screen.
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        fill("林晓舟", "青禾科技", "前端工程师");
        waitFor("profile saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("林晓舟|青禾科技|前端工程师", user.getString("nickname") + "|" + user.getString("company") + "|" + user.getString("jobtitle"));
    }
}
