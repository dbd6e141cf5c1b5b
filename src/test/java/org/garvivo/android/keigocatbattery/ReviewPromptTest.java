package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test starts its own application under Robolectric, so the AppPreferences singletons below
 * are set up again before every test.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Without the agreement the main screen finishes at once and opens the policy screen, so
        // no launch would ever reach the prompt.
        prefs.setAgreedPolicy(true);
        // The notice check reads today's cached (empty) notice instead of the network.
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        // A reward left from another test would show its own dialog on resume, which
        // launchesUntilDialog would count as the prompt.
        RewardedAdManager.getInstance().clearRewardEarned();
    }

    /** Launches the main screen the given number of times; returns the launch that showed a dialog, or 0. */
    private int launchesUntilDialog(int times) {
        for (int i = 1; i <= times; i++) {
            Host.launch(new Intent(app, MainActivity.class).setAction(Intent.ACTION_MAIN));
            // The latest dialog can be one dismissed earlier, so only a dialog still showing
            // counts.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return i;
            }
        }
        return 0;
    }

    /** Clicks a button of the showing dialog, after checking that it shows the given text. */
    private void click(int textId, int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checked before the click, because the same buttons close every prompt.
        assertTrue(Host.dialogShows(textId));
        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Sixth launch asks; Close asks again on the eleventh launch after; No, then any button, ends it. */
    @Test
    public void reviewPromptComesBackAfterCloseAndStopsAfterNo() {
        assertEquals(6, launchesUntilDialog(6));
        click(R.string.review_first, R.id.ButtonClose);

        // The count starts again after Close: the prompt returns on the eleventh launch after it,
        // not the eleventh in all.
        assertEquals(11, launchesUntilDialog(11));
        click(R.string.review_first, R.id.ButtonNo);
        // No does not end the prompt at once; a second dialog with the third text follows and must
        // be closed too.
        click(R.string.review_third, R.id.ButtonClose);

        // Zero means eleven more launches showed nothing, so the prompt has stopped.
        assertEquals(0, launchesUntilDialog(11));
    }
}
