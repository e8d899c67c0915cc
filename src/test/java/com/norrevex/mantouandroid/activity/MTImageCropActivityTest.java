/*
 * Drives the image-crop screen through Robolectric. openAlbum starts the screen in album mode, and
 * the test answers the ACTION_PICK request it fires with a generated photo. The test then reads
 * the screen's own result intent and checks the file it wrote by its header bytes and decoded
 * size. photo and pickOption are package-level static helpers that MTPersonalInfoActivityTest
 * imports, so changing their signatures or behaviour affects both tests.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrevex.mantouandroid.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class MTImageCropActivityTest extends JobTest {

    /** A photo the test took: a w x h JPEG in the app's cache. */
    static File photo(String name, int w, int h) throws IOException {
        // The bitmap is a single solid colour; the assertions look only at the JPEG header and the
        // dimensions, never at the pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        // Writing into the application's cache dir replaces any earlier file of the same name, so
        // repeated calls with one name reuse one path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks a row of the option menu the screen shows last (e.g. the avatar's camera / album menu). */
    static void pickOption(int position) {
        // The search covers the latest alert dialog's whole decor view, so it finds the list
        // whatever layout wraps it; the row is picked by adapter position, which is passed again
        // as the item id.
        ListView list = listIn(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        list.performItemClick(null, position, position);
    }

    /**
     * A depth-first, pre-order search that returns the first ListView it meets, the view itself
     * included, and null when the subtree holds none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static MTImageCropActivity openAlbum() {
        // With CODE_OPEN_WHICH 101 the screen starts an ACTION_PICK for a result, as the test
        // below asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MTImageCropActivity.class)
                .putExtra("CODE_OPEN_WHICH", 101);
        return Robolectric.buildActivity(MTImageCropActivity.class, intent).setup().get();
    }

    /** J11/J12: the album pick comes back as a square JPEG; a pick without an image is refused. */
    @Test
    public void albumPickIsCroppedToSquareJpeg() throws IOException {
        MTImageCropActivity crop = openAlbum();
        // The pick request is captured so the reply is delivered against that same request.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("wide.jpg", 300, 200))));

        // A 300 x 200 source must come back as 200 x 200: the square takes the shorter side.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("CODE_RESULT");
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker; masking with 0xff turns the signed bytes
        // into 0..255 before the comparison.
        assertTrue("JPEG", (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the header, filling outWidth and outHeight
        // without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);

        MTImageCropActivity again = openAlbum();
        // An OK result whose intent has no data URI must end the screen as cancelled and show the
        // read-failure toast.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals("图片读取失败，请重新选择", ShadowToast.getTextOfLatestToast());
    }
}
