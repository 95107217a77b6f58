/*
 * Runs the application under Robolectric and checks three things: its files directory is the app
 * folder, something has logged under the ZohoSalesIQ tag at start-up, and onCreate empties that
 * folder.
 */
package com.privara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrivaraApplicationTest {

    @Test
    public void startEmptiesTheAppFolderAndInitialisesTheChat() throws Exception {
        PrivaraApplication application = (PrivaraApplication) RuntimeEnvironment.getApplication();
        assertEquals(application.getFilesDir(), application.getPrivaraFolder());
        assertFalse(ShadowLog.getLogsForTag("ZohoSalesIQ").isEmpty());

        File leftOver = new File(application.getFilesDir(), "old.jpg");
        assertTrue(leftOver.createNewFile());
        // Calling onCreate a second time shows the cleanup runs on every creation, not only at
        // first start.
        application.onCreate();
        assertFalse(leftOver.exists());
    }
}
