/*
 * Checks when the main screen's launch-time notice dialog appears, using a notice cached in
 * preferences with today's fetch time so no network is read. launchAndCheck starts MainActivity,
 * joins the new worker threads it started, then drains the main looper so that a dialog posted
 * from a worker gets shown. The notice shows from the fourth launch, for an id newer than the last
 * one seen, while the promoted package is not installed, and the locale picks which of its texts
 * it shows.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NoticeCheckTest {
    private static final String PROMOTED = "org.example.promoted";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Locale.setDefault is JVM-wide, so the original default is kept here and restored in
     * tearDown.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        prefs.setAgreedPolicy(true);
        RewardedAdManager.getInstance().clearRewardEarned();
        // The US locale makes the dialog show the English text.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A notice fetched today (so no network), seen on the given launch count. */
    private void cacheNotice(int id, int launchCount, int seenId) {
        // Fields are joined by "###": id, promoted package, two filler fields, then the text shown
        // in a Japanese locale and the text shown otherwise.
        prefs.putString("pref_peron", id + "###" + PROMOTED + "###x###x###お知らせ###A notice");
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        // The launch count stored before launch; for example, 3 makes the coming launch the
        // fourth.
        prefs.putInt("pref_peron_launch_count", launchCount);
        prefs.putInt("pref_peroned_id", seenId);
    }

    /** Starts the main screen, waits for its notice check thread, then runs what it posted. */
    private AlertDialog launchAndCheck() throws InterruptedException {
        // Threads alive before the launch, so that only the ones it starts are waited on.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Host.launch(new Intent(app, MainActivity.class).setAction(Intent.ACTION_MAIN));
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // HandlerThreads run loopers that do not end on their own, so only plain new threads
            // in this thread group are joined, each for up to 10 s.
            if (!before.contains(t) && t.getThreadGroup() == group && !(t instanceof HandlerThread)) {
                t.join(10000);
                assertFalse(t.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** On the fourth launch a new notice offers a missing app's download; an installed app gets none. */
    @Test
    public void fourthLaunchOffersMissingPromotedApp() throws Exception {
        cacheNotice(5, 3, 4);
        AlertDialog dialog = launchAndCheck();
        assertEquals("A notice", shadowOf(dialog).getMessage().toString());
        // The dialog uses the app's icon.
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
        dialog.dismiss();

        PackageInfo info = new PackageInfo();
        info.packageName = PROMOTED;
        shadowOf(app.getPackageManager()).installPackage(info);
        cacheNotice(6, 3, 5);
        // With the promoted package installed, no dialog shows, but notice id 6 is still recorded
        // as seen.
        assertNull(launchAndCheck());
        assertEquals(6, prefs.getInt("pref_peroned_id", 0));
    }

    /** The first three launches only count; a notice already seen is not shown; Japanese gets its text. */
    @Test
    public void noticeRules() throws Exception {
        cacheNotice(5, 2, 4);
        // On the third launch nothing shows, and the count goes to 3.
        assertNull(launchAndCheck());
        assertEquals(3, prefs.getInt("pref_peron_launch_count", 0));

        cacheNotice(5, 3, 5);
        // The notice id equals the last seen id, so it is not shown again.
        assertNull(launchAndCheck());

        Locale.setDefault(Locale.JAPAN);
        cacheNotice(5, 3, 4);
        // The Japanese locale shows the fifth field's text.
        assertTrue(launchAndCheck() != null);
        assertEquals("お知らせ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
