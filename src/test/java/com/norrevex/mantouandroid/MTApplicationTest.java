/*
 * Checks that Robolectric creates the manifest's MTApplication and that its startup sets the
 * static context and version name and initialises both image loaders.
 */
package com.norrevex.mantouandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 (first part): the application from the manifest comes up with its engines. */
@RunWith(RobolectricTestRunner.class)
public class MTApplicationTest {

    @Test
    public void applicationStartsWithItsEngines() {
        MTApplication app = (MTApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MTApplication.getMtContext());
        // The version name is compared with a literal, so changing the app's version means
        // changing this literal too.
        assertEquals("1.0.0", MTApplication.sAppVersionName);
        assertNotNull(MTNetEngine.getInstance().getImageLoader());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
