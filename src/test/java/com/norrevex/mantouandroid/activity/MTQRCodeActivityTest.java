/*
 * Drives the community settings screen to the QR code screen and checks three outcomes. The
 * community's name and tagline must be on screen. The drawn code must decode to the community link
 * for the logged-in admin. Tapping the WeChat icon must share to WeChat with media attached and
 * show a success toast. The QR screen is opened with the intent the settings screen started, not
 * one built by hand.
 */
package com.norrevex.mantouandroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norrevex.mantouandroid.JobTest;
import com.norrevex.mantouandroid.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MTQRCodeActivityTest extends JobTest {

    /** J23: community settings open the QR code of the community link, and the card is shared to WeChat. */
    @Test
    public void showsQrCodeOfCommunityLinkAndSharesCard() throws Exception {
        loggedInAs(ADMIN_ID);
        Intent open = new Intent().putExtra("CODE_ID_COMMUNITY", 13).putExtra("CODE_ADMIN_LEVEL", 8).putExtra("CODE_JOIN_STATE", 2);
        MTCommunitySettingActivity settings = Robolectric.buildActivity(MTCommunitySettingActivity.class, open).setup().get();
        // The QR row is clicked only after the audit switch shows, which marks the community as
        // loaded.
        waitFor("the community", () -> settings.findViewById(R.id.switchAudit).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.layoutQrcode).performClick();

        MTQRCodeActivity qr = Robolectric.buildActivity(MTQRCodeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(texts(qr).contains("创业者俱乐部") && texts(qr).contains("创业者互助"));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQrcodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Transparent pixels are 0, which RGBLuminanceSource reads as black because it ignores
        // alpha. They are turned white (-1 is 0xffffffff) and every drawn module opaque black, so
        // the reader gets contrast.
        for (int i = 0; i < pixels.length; i++) pixels[i] = pixels[i] == 0 ? -1 : 0xff000000;   // modules drawn on transparent
        // PURE_BARCODE tells the reader that the image holds nothing but the code, so it reads the
        // modules directly instead of searching for finder patterns.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        // The id 13 comes from the extras that opened settings, and the userId query is the admin
        // logged in above.
        assertEquals("http://app.sample-school.example/community/13?userId=" + ADMIN_ID, text);

        qr.findViewById(R.id.ivShareWeixin).performClick();
        settle();
        // sLastShared is a static on ShareAction, read after settle so that the check sees the
        // share the click triggered.
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.sLastShared.platform);
        assertNotNull(ShareAction.sLastShared.media);
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
    }
}
