package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTRichTextEditor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MTCreateSubjectActivityTest extends JobTest {

    /** J28: a member picks a joined community, writes a title, text, a picked and a shot image, makes it inside-only and publishes. */
    @Test
    public void publishesTopicWithPickedAndCameraImages() throws IOException {
        member(3001, "小周", 11, 13);
        loggedInAs(3001);
        MTCreateSubjectActivity activity = Robolectric.buildActivity(MTCreateSubjectActivity.class).setup().get();
        waitFor("the joined communities", () -> optionList() != null && optionList().getCount() == 2);
        send(activity);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        pick("创业者俱乐部");

        ((EditText) activity.findViewById(R.id.etTitle)).setText("第一次发帖：招聘经验");
        activity.findViewById(R.id.viewNull).performClick();
        MTRichTextEditor editor = activity.findViewById(R.id.richEditor);
        type(editor.mFirstEdit, "先说结论");
        activity.findViewById(R.id.btnSelectImg).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.photoselector.ui.PhotoSelectorActivity", picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("CODE_RESULT", image("picked.png", Bitmap.CompressFormat.PNG)));
        type(editor.lastFocusEdit, "再看现场");
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        write(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Bitmap.CompressFormat.JPEG);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        activity.findViewById(R.id.layoutPublicPrivate).performClick();
        assertTrue(texts(activity).contains("仅社区成员可见"));

        send(activity);
        waitFor("the topic detail", activity::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        JSONObject topic = subjectTitled("第一次发帖：招聘经验");
        assertEquals(topic.getIntValue("id"), detail.getIntExtra("ID_TOPIC", 0));
        assertEquals(MTTopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, topic.getIntValue("communityId"));
        assertEquals(1, topic.getIntValue("open"));
        String content = topic.getString("content");
        assertTrue(content, content.matches(".*<p>先说结论</p><img src=\"http://cdn.image-host.example/uploadv2/\\d+.png\".*"
                + "<p>再看现场</p><img src=\"http://cdn.image-host.example/uploadv2/\\d+.jpg\".*"));
        assertTrue(topic.getString("coverImage").startsWith("http://cdn.image-host.example/uploadv2/"));
    }

    /** J29: a topic saved as a draft on leaving opens My drafts; from there it is edited and published. */
    @Test
    public void savesDraftThenPublishesItFromDrafts() {
        member(3002, "小吴", 11);
        loggedInAs(3002);
        MTCreateSubjectActivity create = Robolectric.buildActivity(MTCreateSubjectActivity.class, new Intent()
                .putExtra("TAG_TYPE", 0).putExtra("COMMUNITY_ID", 11)).setup().get();
        ((EditText) create.findViewById(R.id.etTitle)).setText("周报模板（草稿）");
        type(((MTRichTextEditor) create.findViewById(R.id.richEditor)).mFirstEdit, "第一版的提纲");
        create.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the draft saved", create::isFinishing);
        assertEquals("草稿保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, subjectTitled("周报模板（草稿）").getIntValue("status"));

        MTPersonOtherActivity drafts = Robolectric.buildActivity(MTPersonOtherActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        ListView list = drafts.findViewById(R.id.lvListView);
        waitFor("the draft listed", () -> row(list, "周报模板（草稿）") != null);
        tapRow(list, "周报模板（草稿）");
        Intent edit = shadowOf(drafts).getNextStartedActivityForResult().intent;
        MTCreateSubjectActivity editor = Robolectric.buildActivity(MTCreateSubjectActivity.class, edit).setup().get();
        EditText title = editor.findViewById(R.id.etTitle);
        waitFor("the draft loaded", () -> texts(editor).contains("第一版的提纲"));
        assertEquals("周报模板（草稿）", title.getText().toString());
        title.setText("周报模板");
        send(editor);
        waitFor("the draft published", editor::isFinishing);

        JSONObject published = subjectTitled("周报模板");
        assertEquals(1, published.getIntValue("status"));
        assertTrue(published.getString("content").contains("第一版的提纲"));
        shadowOf(drafts).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor("the new title in the drafts", () -> texts(drafts).contains("周报模板\n"));
    }

    /** J30: the author edits a published topic from the community's list, which then shows the new title. */
    @Test
    public void editsPublishedTopicAndCommunityListShowsNewTitle() {
        loggedInAs(ADMIN_ID);
        MTCommunityDetailActivity community = Robolectric.buildActivity(MTCommunityDetailActivity.class, new Intent()
                .putExtra("ID_COMMUNITY", 11)).setup().get();
        ListView list = community.findViewById(R.id.lvListView);
        waitFor("the community's topics", () -> row(list, "需求评审的几个小技巧") != null);
        row(list, "需求评审的几个小技巧").findViewById(R.id.ivItemTopicSet).performClick();
        pick("编辑");
        ShadowActivity.IntentForResult edit = shadowOf(community).getNextStartedActivityForResult();
        assertEquals(126, edit.requestCode);
        MTCreateSubjectActivity editor = Robolectric.buildActivity(MTCreateSubjectActivity.class, edit.intent).setup().get();
        EditText title = editor.findViewById(R.id.etTitle);
        waitFor("the topic loaded", () -> title.getText().toString().equals("需求评审的几个小技巧"));
        title.setText("需求评审的五个技巧");
        send(editor);
        waitFor("the topic modified", editor::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Intent modified = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.norrevex.mantouandroid.ACTION_SUBJECT_MODIFY".equals(i.getAction())).findFirst().get();
        assertEquals(1, modified.getIntExtra("CODE_RESULT_FOURTH", 0));   // the status, beside the cover image

        shadowOf(community).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor("the new title listed", () -> row(list, "需求评审的五个技巧") != null);
        assertNull(row(list, "需求评审的几个小技巧"));
        JSONObject topic = subjectTitled("需求评审的五个技巧");
        assertEquals(52, topic.getIntValue("id"));
        assertTrue(topic.getString("content").contains("评审前先把问题写清楚。"));
    }

    /** J28 rules: with no joined community the screen offers to find one; a title over 50 characters or no picked community sends nothing. */
    @Test
    public void rejectsLongTitleAndMissingCommunity() {
        member(3003, "小郑");
        loggedInAs(3003);
        MTCreateSubjectActivity lonely = Robolectric.buildActivity(MTCreateSubjectActivity.class).setup().get();
        waitFor("the join prompt", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("加入社区后才能发表话题"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the return to find communities", lonely::isFinishing);
        assertTrue(shadowOf(lonely).getResultIntent().getBooleanExtra("CODE_FIND_COMMUNITIED", false));

        member(3004, "小王", 11, 12);
        loggedInAs(3004);
        MTCreateSubjectActivity activity = Robolectric.buildActivity(MTCreateSubjectActivity.class).setup().get();
        waitFor("the joined communities", () -> optionList() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        EditText title = activity.findViewById(R.id.etTitle);
        title.setText(new String(new char[51]).replace('\0', '长'));
        send(activity);
        assertEquals("标题不能超过50个字", ShadowToast.getTextOfLatestToast());
        title.setText("没有选社区的话题");
        send(activity);
        waitFor("the communities offered again", () -> optionList() != null && optionList().getCount() == 2);
        settle();
        assertFalse(reached("subject/create"));
    }

    /** J28 rule: an image upload that fails with the network off sends nothing and leaves the screen ready to send again. */
    @Test
    public void failedImageUploadLetsTheUserSendAgain() throws IOException {
        member(3005, "小钱", 11);
        loggedInAs(3005);
        MTCreateSubjectActivity activity = Robolectric.buildActivity(MTCreateSubjectActivity.class, new Intent()
                .putExtra("TAG_TYPE", 0).putExtra("COMMUNITY_ID", 11)).setup().get();
        ((EditText) activity.findViewById(R.id.etTitle)).setText("现场照片");
        type(((MTRichTextEditor) activity.findViewById(R.id.richEditor)).mFirstEdit, "见下图");
        activity.findViewById(R.id.btnSelectImg).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("CODE_RESULT", image("scene.png", Bitmap.CompressFormat.PNG)));

        withNetworkOff(() -> {
            send(activity);
            waitFor("the network error", () -> activity.getString(R.string.hint_no_network).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ReflectionHelpers.<android.app.Dialog>getField(activity, "mProgressDialog").isShowing());
        assertTrue(activity.findViewById(R.id.btn_topbar_btn1).isEnabled());
        assertFalse(reached("subject/create"));
    }

    /** J30 rules: an edit opened logged out loads its topic after the login; a topic that did not load is fetched again on send, never sent. */
    @Test
    public void editLoadsTopicAfterLoginAndRefetchesOnSend() {
        MTCreateSubjectActivity editor = Robolectric.buildActivity(MTCreateSubjectActivity.class, new Intent()
                .putExtra("TAG_TYPE", 2).putExtra("COMMON_ID", 52)).setup().get();
        Intent login = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MTWXLoginActivity.class.getName(), login.getComponent().getClassName());
        loggedInAs(ADMIN_ID);
        shadowOf(editor).receiveResult(login, Activity.RESULT_OK, new Intent());
        EditText title = editor.findViewById(R.id.etTitle);
        waitFor("the topic loaded", () -> title.getText().toString().equals("需求评审的几个小技巧"));

        MTCreateSubjectActivity missing = Robolectric.buildActivity(MTCreateSubjectActivity.class, new Intent()
                .putExtra("TAG_TYPE", 2).putExtra("COMMON_ID", 999)).setup().get();
        waitFor("the missing topic", () -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) missing.findViewById(R.id.etTitle)).setText("新标题");
        send(missing);
        settle();
        assertEquals(2, server.requests().stream().filter(r -> r.contains("/subject/get/999/")).count());
        assertFalse(reached("subject/modify"));
    }

    /**
     * MediaStore's scanner, which a device has: with targetSdkVersion 23, starting ACTION_IMAGE_CAPTURE has the
     * framework scan the file:// output (Intent.migrateExtraStreamToClipData). Here it answers the file's own
     * uri, which the camera then writes.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A user who joined communities; the store's shapes are the seed's. */
    private static void member(int userId, String nickname, int... communities) {
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", userId).fluentPut("nickname", nickname)
                .fluentPut("ustatus", 1));
        for (int cid : communities) {
            server.data().getJSONArray("members").add(new JSONObject().fluentPut("id", userId * 10 + cid).fluentPut("communityId", cid)
                    .fluentPut("userId", userId).fluentPut("role", 0).fluentPut("status", 1).fluentPut("createDate", 1796100000000L));
        }
    }

    /** The shown row of a list whose texts contain the text, or null. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static JSONObject subjectTitled(String title) {
        for (Object o : server.data().getJSONArray("subjects")) {
            if (title.equals(((JSONObject) o).getString("subject"))) return (JSONObject) o;
        }
        throw new AssertionError("no subject " + title);
    }

    /** Typed text leaves the cursor at its end. */
    private static void type(EditText edit, String text) {
        edit.setText(text);
        edit.setSelection(text.length());
    }

    private static void send(Activity activity) {
        activity.findViewById(R.id.btn_topbar_btn1).performClick();
    }

    /** The list of the option menu on screen (MTBaseActivity.showOptionMenu), or null. */
    private static ListView optionList() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), ListView.class);
    }

    private static void pick(String item) {
        ListView list = optionList();
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(item)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no option " + item);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String image(String name, Bitmap.CompressFormat format) throws IOException {
        return write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath(), format);
    }

    private static String write(String path, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(format == Bitmap.CompressFormat.PNG ? 0xff3366cc : 0xffcc6633);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 90, out);
        }
        return path;
    }
}
