/*
 * Checks, under Robolectric, that app start schedules a five-minute timer alarm and a one-day
 * bonus alarm. It also checks that each timer alarm schedules the next one and copies the latest
 * battery broadcast into BatteryState and the battery notification. The helpers post sticky
 * ACTION_BATTERY_CHANGED broadcasts, fire the timer's PendingIntent directly, and find scheduled
 * alarms by their PendingIntent. Each helper idles the main looper after sending, since receivers
 * only run once the looper is drained.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryTimerTest {
    private static final long FIVE_MIN = 5 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // BatteryState holds static fields, which can outlive a single test, so both are zeroed
        // before each test.
        BatteryState.level = 0;
        BatteryState.status = 0;
    }

    /**
     * PendingIntents built for the same intent compare equal, so a freshly created timer or bonus
     * intent picks out the alarms the app scheduled with it.
     */
    private List<ScheduledAlarm> alarmsFor(PendingIntent operation) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (operation.equals(alarm.operation)) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The system keeps the battery state as a sticky broadcast, so a receiver registered later reads it at once. */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void timerAlarm() throws Exception {
        // Sending the PendingIntent stands in for the alarm manager firing it.
        TimerAlarmHelper.createTimerIntent(app).send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notifiedLevel() {
        // Notification id 1 is the battery notification; its title carries the level text.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertNotNull("battery notification", n);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** The application's start leaves the channel, the first-launch time and both alarms. */
    @Test
    public void appStartSetsChannelAndAlarms() {
        long now = System.currentTimeMillis();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(BonusLogger.CHANNEL_ID));
        assertNotEquals(0, AppPreferences.getInstance().getLocalPushStartTime());

        List<ScheduledAlarm> timer = alarmsFor(TimerAlarmHelper.createTimerIntent(app));
        assertEquals(1, timer.size());
        // Trigger times are matched with 2000 ms of slack around the clock reading taken at the
        // start of the test.
        assertEquals(now + FIVE_MIN, timer.get(0).triggerAtTime, 2000);
        List<ScheduledAlarm> bonus = alarmsFor(LocalPushHelper.createBonusIntent(app));
        assertEquals(1, bonus.size());
        assertEquals(now + 24 * 60 * 60 * 1000L, bonus.get(0).triggerAtTime, 2000);
    }

    /** The timer alarm sets the next alarm and reads the battery into BatteryState and the notification. */
    @Test
    public void timerAlarmRestartsTimerAndReadsBattery() throws Exception {
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The test expects the level to stay at 50 after this second broadcast, so the 42 is only
        // picked up when the timer fires and reads the sticky broadcast.
        battery(42, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(50, BatteryState.level);

        // Moves the clock five minutes so the timer fires when due, and the next alarm must land
        // five minutes after the new current time.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        timerAlarm();
        List<ScheduledAlarm> timer = alarmsFor(TimerAlarmHelper.createTimerIntent(app));
        assertEquals(1, timer.size());
        assertEquals(System.currentTimeMillis() + FIVE_MIN, timer.get(0).triggerAtTime, 2000);
        assertEquals(42, BatteryState.level);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, BatteryState.status);
        assertEquals(app.getString(R.string.battery_level, 42), notifiedLevel());
    }

    /** The level is kept within 0..100, and each timer reads the battery once. */
    @Test
    public void batteryLevelIsClampedAndReadOncePerTimer() throws Exception {
        battery(120, BatteryManager.BATTERY_STATUS_FULL);
        // A level of 120 is clamped to 100 on the first read.
        assertEquals(100, BatteryState.level);
        assertEquals(app.getString(R.string.battery_level, 100), notifiedLevel());

        battery(-5, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The -5 broadcast alone leaves the level at 100; the next timer reads it and clamps it up
        // to 0.
        assertEquals(100, BatteryState.level);
        timerAlarm();
        assertEquals(0, BatteryState.level);
    }
}
