/*
 * Covers the logged-in user's profile screen. openProfile seeds user 2002 and opens the screen
 * with that user's info. Each test taps a field's row and answers the screen it starts the way
 * that screen would: the text editor, an option menu, the city picker, or the crop screen. The
 * user JSONObject sits in the server's users array, so after saving the test reads the new values
 * straight from it. photo and pickOption come from MTImageCropActivityTest.
 */
package com.norrevex.mantouandroid.activity;

import static com.norrevex.mantouandroid.activity.MTImageCropActivityTest.photo;
import static com.norrevex.mantouandroid.activity.MTImageCropActivityTest.pickOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.bean.MTUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MTPersonalInfoActivityTest extends JobTest {

    private JSONObject user;
    private MTPersonalInfoActivity activity;

    /** Logged in as a user of its own; the screen opened as the Me tab opens it, with that user's info. */
    @Before
    public void openProfile() {
        user = JSON.parseObject("{userId:2002,username:'13912342002',mobile:'13912342002',password:'pw2002',nickname:'周南',"
                + "company:'旧公司',jobtitle:'测试',city:'上海浦东',workYears:'1-3年',ustatus:1}");
        // The object itself goes into the users array, so changes the server makes to that record
        // show up in user.
        server.data().getJSONArray("users").add(user);
        loggedInAs(2002);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTPersonalInfoActivity.class)
                .putExtra("USER_INFO", JSON.parseObject(user.toJSONString(), MTUserInfo.class));
        activity = Robolectric.buildActivity(MTPersonalInfoActivity.class, intent).setup().get();
    }

    /** Taps a row of the profile and answers the editor it opens with the text typed into the real MTEditActivity. */
    private Intent edit(int row, String text) {
        activity.findViewById(row).performClick();
        // Each text row opens MTEditActivity for a result; the request is built into a real editor
        // so the editor's own checks run.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MTEditActivity editor = Robolectric.buildActivity(MTEditActivity.class, request).setup().get();
        ((EditText) editor.findViewById(R.id.etEditText)).setText(text);
        editor.findViewById(R.id.btn_topbar_btn1).performClick();
        // A refused input leaves the editor open, so no result is passed on and null is returned.
        if (!editor.isFinishing()) return null;
        // Robolectric builds the two activities separately, so the editor's result code and intent
        // are handed over by hand.
        shadowOf(activity).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return shadowOf(editor).getResultIntent();
    }

    private static void click(View view, String text) {
        // Clicks every TextView whose whole text matches, not just the first, and keeps walking
        // the tree after a match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** J12: the user edits nickname, company, position, work years, city and avatar, then saves and the caller gets the new info; an emptied nickname is refused. */
    @Test
    public void editsEveryFieldAndSaves() throws Exception {
        // A single space counts as empty: the editor refuses it and shows the empty-content toast.
        assertNull(edit(R.id.layoutNickName, " "));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        edit(R.id.layoutNickName, "周南Nan");
        edit(R.id.layoutCompany, "远山设计");
        edit(R.id.layoutPosition, "交互设计师");
        activity.findViewById(R.id.layoutWorkYears).performClick();
        // Option 3 of the work-years menu is the 5-10 range checked in the text below.
        pickOption(3);

        activity.findViewById(R.id.layoutCity).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MTSelectCityActivity cities = Robolectric.buildActivity(MTSelectCityActivity.class, request).setup().get();
        ((ListView) cities.findViewById(R.id.lvListView)).setSelection(10);  // scrolled down to 浙江
        // Lets the list lay out after the scroll, so the province row exists when click searches
        // for it.
        settle();
        click(cities.getWindow().getDecorView(), "浙江");
        // Lets the district list load after the province tap, before the district is clicked.
        settle();
        click(cities.getWindow().getDecorView(), "杭州");
        // The picker's result joins province and district, which the screen shows as 浙江杭州.
        shadowOf(activity).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        activity.findViewById(R.id.layoutHeadPhoto).performClick();
        // Option 0 leads to the crop screen with CODE_OPEN_WHICH 102; the test skips the crop and
        // returns the path of a 160 x 160 JPEG as CODE_RESULT.
        pickOption(0);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(102, crop.getIntExtra("CODE_OPEN_WHICH", 0));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CODE_RESULT", photo("me.jpg", 160, 160).getPath()));
        // The avatar uploads as soon as the crop result arrives, before the profile is saved.
        waitFor("avatar upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(activity).contains("周南Nan\n公司\n远山设计\n职位\n交互设计师\n工作年限\n5-10年\n城市\n浙江杭州"));

        activity.findViewById(R.id.btn_topbar_btn1).performClick();
        // The screen finishes only after the save completes, so the test waits on isFinishing.
        waitFor("profile saved", () -> activity.isFinishing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("周南Nan", ((MTUserInfo) shadowOf(activity).getResultIntent().getSerializableExtra("USER_INFO")).nickname);
        // Every edited field reaches the server's record in a single save.
        assertEquals("周南Nan|远山设计|交互设计师|5-10年|浙江杭州", String.join("|", user.getString("nickname"),
                user.getString("company"), user.getString("jobtitle"), user.getString("workYears"), user.getString("city")));
        // The stored avatar is an address on the upload host, not the local file path.
        assertTrue(user.getString("avatar").startsWith("http://cdn.image-host.example/uploadv2/"));
    }

    /** J12 rule: a province lists its own districts; Tianjin's first is 和平. */
    @Test
    public void cityListGivesTianjinItsOwnDistricts() {
        activity.findViewById(R.id.layoutCity).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MTSelectCityActivity cities = Robolectric.buildActivity(MTSelectCityActivity.class, request).setup().get();
        click(cities.getWindow().getDecorView(), "天津");
        settle();
        click(cities.getWindow().getDecorView(), "和平");
        // CODE_RESULT is the province name followed by the district name, with no separator
        // between them.
        assertEquals("天津和平", shadowOf(cities).getResultIntent().getStringExtra("CODE_RESULT"));
    }

    /** J12 rule: the nickname limit (18) counts a Chinese character as two, the company limit (15) counts characters. */
    @Test
    public void nicknameLimitCountsChineseTwice() {
        // Ten Chinese characters count as 20, which is over 18, so the editor refuses the
        // nickname.
        assertNull(edit(R.id.layoutNickName, "馒头社区资深产品经理"));
        assertEquals("限制18个字符", ShadowToast.getTextOfLatestToast());
        // Six Latin letters count 6 and six Chinese characters count 12, 18 in total, which the
        // limit allows.
        assertEquals("Mantou产品经理小王", edit(R.id.layoutNickName, "Mantou产品经理小王").getStringExtra("RESULT"));
        // For the company each character counts once: fifteen pass, and the sixteenth-character
        // version is refused next.
        assertEquals("一二三四五六七八九十一二三四五", edit(R.id.layoutCompany, "一二三四五六七八九十一二三四五").getStringExtra("RESULT"));
        assertNull(edit(R.id.layoutCompany, "一二三四五六七八九十一二三四五六"));
        assertEquals("限制15个字", ShadowToast.getTextOfLatestToast());
        // Editing fields alone sends no profile update; nothing is saved until the save button is
        // tapped.
        assertFalse(reached("updateUserInfo"));
    }
}
