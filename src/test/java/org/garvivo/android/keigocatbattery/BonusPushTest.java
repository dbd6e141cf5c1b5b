/*
 * Fires the bonus alarm's PendingIntent and checks which push notification it posts, which locked
 * designs it offers, and what tapping it unlocks. Whether a push appears depends on the stored
 * push status, the last launch time and how many designs are still locked, all held in
 * AppPreferences and WidgetDataStore. A tap is followed by launching MainActivity from the
 * notification's content intent and reading the bonus dialog's title.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BonusPushTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    private final WidgetDataStore store = WidgetDataStore.getInstance();

    @Before
    public void setUp() {
        prefs.setAgreedPolicy(true);
        // Marks the notice as fetched now, so launching the main screen uses the cached notice.
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        RewardedAdManager.getInstance().clearRewardEarned();
        // Reloads the design store so each test starts from the stored unlock state.
        store.loadItems();
    }

    /** Sends the bonus alarm as the alarm manager does and returns the bonus notification, if any. */
    private Notification fireBonusAlarm() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Cancelling everything first means a null result shows that this alarm itself posted
        // nothing.
        nm.cancelAll();
        LocalPushHelper.createBonusIntent(app).send();
        shadowOf(Looper.getMainLooper()).idle();
        // Id 2 is the bonus notification.
        return shadowOf(nm).getNotification(2);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Opens the notification and returns the bonus dialog's title. */
    private String tapAndReadDialogTitle(Notification n) {
        MainActivity main = Host.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertFalse(main.isFinishing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.TextBonusTitle);
        return title.getText().toString();
    }

    /** The first bonus alarm posts the one-day push; its tap unlocks the first design; the same day nothing more. */
    @Test
    public void firstBonusAlarmPostsAndTapUnlocksFirstDesign() throws Exception {
        Notification n = fireBonusAlarm();
        assertNotNull(n);
        assertEquals(app.getString(R.string.notification_1day_title), text(n));
        List<Integer> bonus = LocalPushHelper.loadBonusList();
        // Four distinct designs are picked, and none is unlocked until the push is tapped.
        assertEquals(4, new HashSet<>(bonus).size());
        for (int id : bonus) {
            assertFalse(store.isUnlocked(id));
        }

        assertEquals(app.getString(R.string.dialog_bouns_1day_title), tapAndReadDialogTitle(n));
        store.loadItems();
        // The tap unlocks only the first of the four designs.
        assertTrue(store.isUnlocked(bonus.get(0)));
        for (int id : bonus.subList(1, 4)) {
            assertFalse(store.isUnlocked(id));
        }
        assertTrue(prefs.isKisekaeBadge());

        // A second alarm on the same day posts nothing.
        assertNull(fireBonusAlarm());
    }

    /** Four designs are offered only while at least five are still locked. */
    @Test
    public void bonusNeedsFiveLockedDesigns() throws Exception {
        // Unlocks designs 2 through 20, which by the test's rule still leaves five locked, enough
        // for an offer.
        for (int i = 2; i <= 20; i++) {
            store.unlock(i);
        }
        assertNotNull(fireBonusAlarm());

        store.unlock(21);
        // The first alarm advanced the push status, so it is set back to 0 to try a first push
        // again; with 21 also unlocked, no push follows.
        prefs.setLocalPushStatus(0);
        assertNull(fireBonusAlarm());
    }

    /** After the first push, the next ones come 3, 7, 14, 28 and every 15 more days away. */
    @Test
    public void laterBonusesFollowDaysAway() throws Exception {
        // Each pair is {current status, days since last launch needed}; for example, from status
        // 28 the next push needs 43 days and sets the status to 43.
        int[][] steps = {{1, 3}, {3, 7}, {7, 14}, {14, 28}, {28, 43}, {43, 58}};
        Notification n = null;
        for (int[] step : steps) {
            prefs.setLocalPushStatus(step[0]);
            // One minute short of the needed days, nothing is posted and the status stays as it
            // was.
            prefs.setLastLaunchTime(System.currentTimeMillis() - step[1] * DAY + 60000);
            assertNull(fireBonusAlarm());
            assertEquals(step[0], prefs.getLocalPushStatus());

            prefs.setLastLaunchTime(System.currentTimeMillis() - step[1] * DAY);
            n = fireBonusAlarm();
            assertEquals(app.getString(R.string.notification_local_push_title), text(n));
            assertEquals(step[1], prefs.getLocalPushStatus());
        }
        // Only the last push is tapped, and it shows the regular bonus dialog title rather than
        // the one-day one.
        assertEquals(app.getString(R.string.dialog_bouns_title), tapAndReadDialogTitle(n));
    }
}
