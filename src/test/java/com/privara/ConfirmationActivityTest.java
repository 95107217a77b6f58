/*
 * Robolectric test of the confirmation screen. It starts the activity once with the TITLE_KEY
 * extra and once without it, checks the title text each time, and checks that the back arrow and
 * the return button each finish the screen.
 */
package com.privara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationActivityTest {

    private ConfirmationActivity start(Intent intent) {
        return Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTitleAndClosesFromTheBackArrowOrTheReturnButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .putExtra(ConfirmationActivity.TITLE_KEY, "Document uploaded");
        ConfirmationActivity activity = start(intent);
        assertEquals("Document uploaded", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        activity.findViewById(R.id.confirmation_imageview_back).performClick();
        assertTrue(activity.isFinishing());

        // Without the extra, the title is expected to be empty text. The return button is tried on
        // this fresh instance because the first one is already finishing.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class));
        assertEquals("", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        activity.findViewById(R.id.button_return).performClick();
        assertTrue(activity.isFinishing());
    }
}
