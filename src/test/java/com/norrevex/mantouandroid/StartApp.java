package com.norrevex.mantouandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norrevex.mantouandroid.activity.MTHomeActivity;
import com.norrevex.mantouandroid.config.MTConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Runs the app in Robolectric against the backend stand-in,
 * prints what the home screen shows and writes target/home.png. Not part of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTest {

    @Test
    public void start() throws Exception {
        // As on a new install: no update check has been done yet (the seed's version is the app's, so no dialog).
        MTConfig.setLastUpdateTime(0);
        MTHomeActivity activity = Robolectric.buildActivity(MTHomeActivity.class).setup().get();
        waitFor("home feed, banner and update check", () -> reached("/index/banner/") && reached("/check/update")
                && texts(activity).contains("阅读"));
        settle();
        System.out.println(texts(activity));
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
