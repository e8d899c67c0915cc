/*
 * Covers the comment composer. It writes a comment with text and photos from a topic and checks
 * that it appears at the top of the topic's list. It also checks the photo grid's limits and
 * recovery after a failed upload or edit. Photos are small real image files written to the cache
 * dir and fed in by answering the photo picker's result, so the screen uploads them like picked
 * ones. The grid holds one cell per photo plus an add cell kept last, which addPhotos taps. After
 * each send, the server's stored comments or the toasts show what happened.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.photoselector.model.PhotoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MTReplyActivityTest extends JobTest {

    /** J33: a reader comments on a topic with text and two photos; the comment comes first in the topic's list. */
    @Test
    public void commentsWithTextAndPhotosAndShowsItFirst() throws IOException {
        user(4101, "评论者甲");
        loggedInAs(4101);
        MTTopicDetailActivity topic = Robolectric.buildActivity(MTTopicDetailActivity.class, new Intent().putExtra("ID_TOPIC", 54)).setup().get();
        // The bottom button bar turns visible once the topic has loaded; the comment entry is
        // tapped only after that.
        waitFor("the topic", () -> topic.findViewById(R.id.layoutBtnsBottom).getVisibility() == View.VISIBLE);
        topic.findViewById(R.id.tvSaySayIdea).performClick();
        ShadowActivity.IntentForResult write = shadowOf(topic).getNextStartedActivityForResult();
        // The topic starts the composer for a result with request code 124, and the same intent is
        // used later to hand the result back.
        assertEquals(124, write.requestCode);
        MTReplyActivity reply = Robolectric.buildActivity(MTReplyActivity.class, write.intent).setup().get();
        send(reply);
        // With no text and no photos, send is refused on the device.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        addPhotos(reply, photo("first.png", Bitmap.CompressFormat.PNG), photo("second.jpg", Bitmap.CompressFormat.JPEG));
        // Two photo cells plus the add cell.
        assertEquals(2 + 1, ((ViewGroup) reply.findViewById(R.id.flFlowLayout)).getChildCount());
        ((EditText) reply.findViewById(R.id.etContent)).setText("客户比代码重要\n深有同感");
        send(reply);
        waitFor("the comment sent", reply::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        String content = comments(54).getString("commentContent");
        // The stored content turns the newline into <br/> and appends one img tag per uploaded
        // photo, in pick order. Each file keeps its png or jpg extension, and \d+ allows any
        // numeric upload name.
        assertTrue(content, content.matches("客户比代码重要<br/>深有同感<img src=\"http://cdn.image-host.example/uploadv2/\\d+.png\" alt=\"\" />"
                + "<img src=\"http://cdn.image-host.example/uploadv2/\\d+.jpg\" alt=\"\" />"));

        // Returning RESULT_OK to the topic makes it show the new comment in its list.
        shadowOf(topic).receiveResult(write.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        ListView list = topic.findViewById(R.id.lvListView);
        // Position getHeaderViewsCount is the first row below the list's headers, which must be
        // the new comment with its two images.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(texts(first).contains("客户比代码重要"));
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.flItemFlowLayout)).getChildCount());
        // The row at position 1 must show a reply count of one.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("共有 1 个回复"));
    }

    /** J33 rules: a photo picked twice is refused; the picker is told how many are chosen, and at nine the add cell goes until one is removed. */
    @Test
    public void refusesRepeatedPhotoAndStopsAtNine() throws IOException {
        MTReplyActivity reply = Robolectric.buildActivity(MTReplyActivity.class, new Intent().putExtra("TAG_TYPE", 1)
                .putExtra("COMMUNITY_ID", 11).putExtra("PARENT_USER_ID", ADMIN_ID).putExtra("COMMON_ID", 52)).setup().get();
        String[] photos = new String[9];
        for (int i = 0; i < 9; i++) photos[i] = photo("photo" + i + ".png", Bitmap.CompressFormat.PNG);
        addPhotos(reply, photos[0]);
        // Picking the same path again is refused with a toast and adds no cell.
        addPhotos(reply, photos[0]);
        assertEquals("已选择过该图片", ShadowToast.getTextOfLatestToast());
        ViewGroup cells = reply.findViewById(R.id.flFlowLayout);
        assertEquals(1 + 1, cells.getChildCount());

        Intent picker = addPhotos(reply, Arrays.copyOfRange(photos, 1, 9));
        // The picker is told how many photos are already chosen, which is one at the time of this
        // second pick.
        assertEquals(1, picker.getIntExtra("CODE_TRANS_COUNT", -1));
        // Nine photos fill cells 0 to 8, so cell 9 is the add cell, hidden once the limit is
        // reached but still present.
        View add = cells.getChildAt(9);
        assertEquals(View.INVISIBLE, add.getVisibility());
        cells.getChildAt(0).findViewById(R.id.ivItemDelete).performClick();
        // Deleting one photo leaves eight plus the add cell, and the add cell shows again.
        assertEquals(8 + 1, cells.getChildCount());
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    /** J33 rules: with the network off the photo upload fails, and a refused edit of a comment fails; each time Send is ready again. */
    @Test
    public void failedUploadOrEditLetsTheUserSendAgain() throws IOException {
        loggedInAs(ADMIN_ID);
        MTReplyActivity reply = Robolectric.buildActivity(MTReplyActivity.class, new Intent().putExtra("TAG_TYPE", 1)
                .putExtra("COMMUNITY_ID", 11).putExtra("PARENT_USER_ID", ADMIN_ID).putExtra("COMMON_ID", 52)).setup().get();
        addPhotos(reply, photo("offline.png", Bitmap.CompressFormat.PNG));
        // The pick is settled while the network is still on; only the send runs inside
        // withNetworkOff.
        settle();
        withNetworkOff(() -> {
            send(reply);
            waitFor("the network error", () -> reply.getString(R.string.hint_no_network).equals(ShadowToast.getTextOfLatestToast()));
        });
        assertReady(reply);

        // TAG_TYPE 3 with a COMMENT_ID is the refused edit case; the server answers for comment
        // 999 with the not-found toast.
        MTReplyActivity edit = Robolectric.buildActivity(MTReplyActivity.class, new Intent().putExtra("TAG_TYPE", 3)
                .putExtra("COMMUNITY_ID", 11).putExtra("COMMON_ID", 52).putExtra("COMMENT_ID", 999)).setup().get();
        ((EditText) edit.findViewById(R.id.etContent)).setText("改一下");
        send(edit);
        waitFor("the refusal", () -> "评论不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertReady(edit);
    }

    private static void assertReady(MTReplyActivity reply) {
        // mProgressDialog is a private field read by reflection, so renaming it in the activity
        // breaks this check.
        assertFalse(ReflectionHelpers.<Dialog>getField(reply, "mProgressDialog").isShowing());
        // btn_topbar_btn1 is the send button; enabled means the user can send again.
        assertTrue(reply.findViewById(R.id.btn_topbar_btn1).isEnabled());
    }

    private static void send(Activity activity) {
        activity.findViewById(R.id.btn_topbar_btn1).performClick();
    }

    /** Taps the add button (the last cell) and answers the photo picker with the files. */
    private static Intent addPhotos(MTReplyActivity reply, String... paths) {
        ViewGroup cells = reply.findViewById(R.id.flFlowLayout);
        // The last child is the add cell. performClick runs its listener even while the cell is
        // hidden.
        cells.getChildAt(cells.getChildCount() - 1).performClick();
        Intent picker = shadowOf(reply).getNextStartedActivityForResult().intent;
        // The add cell must open the photoselector library's picker, checked by class name.
        assertEquals("com.photoselector.ui.PhotoSelectorActivity", picker.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (String path : paths) photos.add(new PhotoModel(path));
        // The picker's answer is a RESULT_OK intent carrying the chosen PhotoModel list under
        // "photos".
        shadowOf(reply).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        // Returned so that callers can inspect the extras the screen sent to the picker.
        return picker;
    }

    /**
     * Writes a 40 by 40 single-colour bitmap at quality 90 to the app cache under the given name
     * and returns its path. The tests pair png names with PNG and jpg names with JPEG.
     */
    private static String photo(String name, Bitmap.CompressFormat format) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff339966);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file.getPath();
    }

    /**
     * Returns the first stored comment on the subject and fails the test if there is none.
     */
    private static JSONObject comments(int subjectId) {
        for (Object o : server.data().getJSONArray("comments")) {
            if (((JSONObject) o).getIntValue("subjectId") == subjectId) return (JSONObject) o;
        }
        throw new AssertionError("no comment on " + subjectId);
    }

    /**
     * Adds a minimal user to the server data, with ustatus 1 like the other seeded users, so it
     * can log in and comment.
     */
    private static void user(int userId, String nickname) {
        server.data().getJSONArray("users").add(new JSONObject().fluentPut("userId", userId).fluentPut("nickname", nickname)
                .fluentPut("ustatus", 1));
    }
}
