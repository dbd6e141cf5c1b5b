/*
 * Robolectric tests of the volume, network and settings screens opened from the main screen, and
 * of the banner ad that these screens add. The tests act through views and check the result in
 * shadowed system services: stream volumes and ringer mode in AudioManager, Do Not Disturb access
 * in NotificationManager, activities registered with PackageManager, and started intents, plus
 * flags in AppPreferences. Where a change needs a permission, the test withholds it to see the
 * grant screen started and the old state kept.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The volume, network and settings screens, and the banners that the screens place.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setProgress does not call onStopTrackingTouch, so the test calls it by hand to stand for the
     * user letting go of the handle.
     */
    private void dragTo(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void volumeScreenSetsStreamsAndRingerMode() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Music at 9 and alarm at 4 are the starting values that the screen's bars show.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
        VolumeActivity volume = Host.openFromMain(R.id.ButtonVolume);
        // The maximum is read from the service, so the expected label matches whatever maximum the
        // shadow reports.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A touch that does not move the handle keeps the volume.
        dragTo(volume.findViewById(R.id.SeekBarVolumeMusic), 9);
        dragTo(volume.findViewById(R.id.SeekBarVolumeAlarm), 4);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Moving the music bar to 3 sets the stream to 3, and the label shows the value over the
        // maximum.
        dragTo(volume.findViewById(R.id.SeekBarVolumeMusic), 3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3/" + max, ((TextView) volume.findViewById(R.id.TextVolumeMusic)).getText().toString());

        RadioGroup ringer = volume.findViewById(R.id.RadioGroup);
        // Manner sets vibrate mode and disables the ring bar.
        ringer.check(R.id.RadioManner);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(volume.findViewById(R.id.SeekBarVolumeRing).isEnabled());

        // Silent needs Do Not Disturb access: without it the grant screen opens and the mode stays.
        shadowOf(app).clearNextStartedActivities();
        ringer.check(R.id.RadioSilent);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.id.RadioManner, ringer.getCheckedRadioButtonId());

        // Leaving silent needs it too: without it the grant screen opens and silent stays.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Access is granted just long enough to reach silent, then revoked, so leaving silent is
        // tried without it.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        ringer.check(R.id.RadioSilent);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        shadowOf(app).clearNextStartedActivities();
        ringer.check(R.id.RadioNormal);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.id.RadioSilent, ringer.getCheckedRadioButtonId());
    }

    @Test
    public void networkScreenOpensOnlySettingsScreensThatExist() {
        NetworkActivity network = Host.openFromMain(R.id.ButtonNetwork);
        // Only a Bluetooth settings activity is registered, with the default category an implicit
        // start needs; nothing answers the Wi-Fi row.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Bluetooth");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_BLUETOOTH_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);

        // With no matching activity the Wi-Fi row starts nothing, while the Bluetooth row starts
        // its settings action.
        network.findViewById(R.id.LayoutWifi).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        network.findViewById(R.id.LayoutBluetooth).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        network.findViewById(R.id.ImageBack).performClick();
        assertTrue(network.isFinishing());
    }

    @Test
    public void settingsScreenTogglesVibrationAndSoundAndOpensLiveWallpapers() {
        // Vibration off and sound on to begin, so one tap on each switch flips both.
        AppPreferences.getInstance().setVibrationEnabled(false);
        AppPreferences.getInstance().setSoundEnabled(true);
        PrefActivity pref = Host.openFromMain(R.id.ButtonPref);

        pref.findViewById(R.id.ImageVibrationOnOff).performClick();
        pref.findViewById(R.id.ImageSoundOnOff).performClick();
        // The clock is advanced one second so the switches finish changing before their drawables
        // are checked.
        Host.idleFor(Duration.ofSeconds(1));
        assertTrue(AppPreferences.getInstance().isVibrationEnabled());
        assertFalse(AppPreferences.getInstance().isSoundEnabled());
        ImageView vibration = pref.findViewById(R.id.ImageVibrationOnOff);
        ImageView sound = pref.findViewById(R.id.ImageSoundOnOff);
        assertEquals(R.drawable.btn_switch_on, shadowOf(vibration.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_switch_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // The switch ends on the state that it is turned to.
        ((ArtsSwitchImageView) sound).turnOn();
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.btn_switch_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // The live-wallpaper button opens a dialog whose Yes button starts the live wallpaper
        // chooser and closes the dialog.
        pref.findViewById(R.id.ButtonSetLWP).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ButtonYes).performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void screensPlaceBanners() {
        AppPreferences.getInstance().setAgreedPolicy(true);
        MainActivity main = Host.launch(new Intent(app, MainActivity.class));
        assertTrue(((ViewGroup) main.findViewById(R.id.LayoutAd)).getChildAt(0) instanceof AdView);

        // Each of these five buttons opens a screen whose LayoutAd holds an AdView and is 50 dp
        // tall in pixels, rounded; at density 2.0 that is 100.
        int[] buttons = {R.id.ButtonVolume, R.id.ButtonNetwork, R.id.ButtonPref, R.id.ButtonSetWgt, R.id.ButtonInfo};
        for (int button : buttons) {
            main.findViewById(button).performClick();
            ViewGroup layoutAd = Host.launchNext().findViewById(R.id.LayoutAd);
            assertTrue(layoutAd.getChildAt(0) instanceof AdView);
            assertEquals(Math.round(50 * app.getResources().getDisplayMetrics().density), layoutAd.getLayoutParams().height);
        }
    }
}
