/*
 * Takes an admin through editing community 13, checking the server data after each change: the
 * name through the text editor screen, the introduction through a handed-back result, and the logo
 * picked from the album, cropped and uploaded. Results pass between screens by hand: the started
 * intent is taken from the shadow, the next screen is built from it, and its result code and
 * intent are fed back with receiveResult. A second test checks that a too-long introduction opens
 * in the editor cut to 300 characters.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class MTCommunityEditActivityTest extends JobTest {

    /** J24: an admin renames the community, rewrites its introduction and gives it a logo picked from the album. */
    @Test
    public void adminEditsNameIntroductionAndLogo() throws Exception {
        // A new user is made admin (role 1, status 1) of community 13 directly in the server data.
        int me = server.data().getIntValue("nextId");
        server.data().put("nextId", me + 1);
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", me).fluentPut("nickname", "二当家"));
        server.data().getJSONArray("members").add(new JSONObject().fluentPut("communityId", 13).fluentPut("userId", me)
                .fluentPut("role", 1).fluentPut("status", 1));
        loggedInAs(me);
        Activity edit = Robolectric.buildActivity(MTCommunityEditActivity.class, new Intent().putExtra("CODE_ID_COMMUNITY", 13)).setup().get();
        // 创业者俱乐部 is community 13's seeded name; its appearance means the community has loaded.
        waitFor("community", () -> texts(edit).contains("创业者俱乐部"));

        edit.findViewById(R.id.layoutUnitName).performClick();
        ShadowActivity.IntentForResult name = shadowOf(edit).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(MTEditActivity.class, name.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etEditText)).setText("   ");
        editor.findViewById(R.id.btn_topbar_btn1).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());    // an empty name is not taken
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(R.id.etEditText)).setText("创业者之家");
        editor.findViewById(R.id.btn_topbar_btn1).performClick();
        // The editor's own result is handed to the edit screen, which sends the rename.
        shadowOf(edit).receiveResult(name.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor("renamed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("创业者之家", community().getString("name"));
        // Clears the toasts so the next wait for "修改成功" cannot match the rename's toast.
        ShadowToast.reset();

        edit.findViewById(R.id.layoutUnitSummary).performClick();
        // The introduction editor is skipped: a result with the "RESULT" extra is handed back
        // directly.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT", "创业者互相帮忙的地方"));
        waitFor("introduction", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("创业者互相帮忙的地方", community().getString("introduction"));
        assertTrue(texts(edit).contains("创业者之家") && texts(edit).contains("创业者互相帮忙的地方"));

        edit.findViewById(R.id.layoutUnitLogo).performClick();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ListView menu = (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        // The logo menu has two entries; index 1 is the album.
        assertEquals(2, menu.getCount());
        menu.performItemClick(null, 1, 1);                                     // from the album
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(MTImageCropActivity.class, crop.intent).setup().get();
        File photo = new File(cropper.getCacheDir(), "logo.png");
        // An 80x60 PNG in the cache dir plays the picked photo; the cropper receives its file URI
        // as the result of its own picker.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The cropper's result goes back to the edit screen, which uploads the image and saves the
        // logo.
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor("new logo", () -> community().getString("logo").contains("uploadv2/1"));
        // The upload goes as a POST to /cdn/uploadimage with image_type=jpg.
        assertTrue(reached("POST", "/cdn/uploadimage", "image_type=jpg"));
        // Changing the logo leaves the earlier rename in place.
        assertEquals("创业者之家", community().getString("name"));
    }

    /** J24 rule: an introduction longer than the editor's 300 characters opens cut to the limit. */
    @Test
    public void longIntroductionOpensCutToTheLimit() {
        // new char[320] holds 320 '\0' characters, so the replace gives 320 copies of 长.
        community().put("introduction", new String(new char[320]).replace('\0', '长'));
        loggedInAs(ADMIN_ID);
        Activity edit = Robolectric.buildActivity(MTCommunityEditActivity.class, new Intent().putExtra("CODE_ID_COMMUNITY", 13)).setup().get();
        waitFor("community", () -> texts(edit).contains("创业者俱乐部"));
        edit.findViewById(R.id.layoutUnitSummary).performClick();
        Activity editor = Robolectric.buildActivity(MTEditActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        // 320 characters in, 300 shown.
        assertEquals(300, ((EditText) editor.findViewById(R.id.etEditText)).getText().length());
    }

    private static JSONObject community() {
        // Index 2 is the third seeded community, which is community 13 in these tests.
        return server.data().getJSONArray("communities").getJSONObject(2);
    }
}
