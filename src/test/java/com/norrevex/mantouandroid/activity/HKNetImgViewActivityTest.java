/*
 * Drives the image viewer with two remote URLs. It opens at the second image, swipes to the first,
 * waits for both to load, long-presses, and saves the image. It then checks the saved file through
 * the path shown in the toast.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class HKNetImgViewActivityTest extends JobTest {

    /**
     * The top bar's text is the "current/total" label, trimmed of the newline that texts adds.
     */
    private static String title(HKNetImgViewActivity a) {
        return texts(a.findViewById(R.id.vTopBar)).trim();
    }

    /** J39: two images open at the second, swipe to the first, long-press and save it to the phone. */
    @Test
    public void swipesImagesAndSavesOne() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://cdn.image-host.example/uploadv2/cover51.png",
                "http://cdn.image-host.example/uploadv2/logo11.png"));
        // The index is zero-based, so 1 opens the second image, which is why the expected title is
        // "2/2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HKNetImgViewActivity.class)
                .putStringArrayListExtra("CODE_URLS_IMG", urls).putExtra("CODE_URLS_INDEX", 1);
        HKNetImgViewActivity a = Robolectric.buildActivity(HKNetImgViewActivity.class, intent).setup().get();
        assertEquals("2/2", title(a));
        ViewPager pager = a.findViewById(R.id.pager);
        // The title is asserted right after this call without running the looper, so the viewer
        // must update its label synchronously on a page change.
        pager.setCurrentItem(0);
        assertEquals("1/2", title(a));
        waitFor("both images loaded", () -> reached("uploadv2/cover51.png") && reached("uploadv2/logo11.png")
                && !hasVisible(pager, R.id.pbLoading));

        pager.getChildAt(0).findViewById(R.id.ivImgItem).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        // The first menu entry is built fresh through the adapter and must be the only text in
        // that row.
        assertEquals("保存到手机\n", texts(items.getAdapter().getView(0, null, items)));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存到/"));
        // The toast carries an absolute path after its prefix, and the file is read back from that
        // path.
        File saved = new File(toast.substring("图片已保存到".length()));
        // A missing or unreadable file makes decodeFile return null, so this line fails instead of
        // passing silently.
        assertEquals(96, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    /**
     * The search is recursive and checks each view's own visibility only, not whether its
     * ancestors are visible.
     */
    private static boolean hasVisible(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasVisible(((ViewGroup) v).getChildAt(i), id)) return true;
        }
        return false;
    }
}
