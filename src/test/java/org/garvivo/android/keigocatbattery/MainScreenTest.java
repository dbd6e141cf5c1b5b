/*
 * Checks the main screen's app-open ad when the app returns to the foreground, and its battery
 * digits, picture and cloud for given levels and charging states. It also checks that the main
 * screen and a home-screen widget pick the same level band at each boundary. Levels arrive as
 * sticky ACTION_BATTERY_CHANGED broadcasts followed by idling the main looper, and the shown
 * images are read back as the resource ids their drawables were created from.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/** The app-open ad, the battery display and its level bands. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setAgreedPolicy(true);
    }

    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Delivers the broadcast to the registered receivers before the test reads the views.
        ShadowLooper.idleMainLooper();
    }

    private void discharging(int level) {
        battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    private static int image(Activity activity, int viewId) {
        ImageView view = activity.findViewById(viewId);
        // Returns the resource id the ImageView's drawable was loaded from, which is how the test
        // tells the pictures apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int visibility(Activity activity, int viewId) {
        return activity.findViewById(viewId).getVisibility();
    }

    @Test
    public void appOpenAdShownWhenAppReturnsToForeground() {
        // setup runs create through resume, so the app-open ad is loaded before the screen goes to
        // the background.
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        assertTrue(ArtsOpenAdManager.getInstance().isAdAvailable());

        main.pause();
        // One second passes between pause and stop, as when the user leaves the app.
        Host.idleFor(Duration.ofSeconds(1));
        main.stop();
        // Clears the log so that only messages from returning to the foreground are counted.
        ShadowLog.reset();
        main.restart().resume();

        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("Ads");
        // Expects exactly one "Ads" message, naming MainActivity as the screen the ad was shown
        // on.
        assertEquals(1, ads.size());
        assertTrue(ads.get(0).msg.startsWith("app open ad shown on " + MainActivity.class.getName()));
    }

    @Test
    public void batteryDigitsLevelPictureChargingAndCloud() {
        discharging(50);
        // Opens the screen as a tap on widget 5 does.
        Activity main = Host.launch(Host.widgetIntent(5));

        discharging(7);
        // At 7 only the ones digit shows, and the lowest band picture is used.
        assertEquals(View.GONE, visibility(main, R.id.ImageNumber100));
        assertEquals(View.GONE, visibility(main, R.id.ImageNumber10));
        assertEquals(R.drawable.img_num_7, image(main, R.id.ImageNumber1));
        assertEquals(R.drawable.img_num_back01, image(main, R.id.ImageBattery));

        discharging(42);
        assertEquals(View.GONE, visibility(main, R.id.ImageNumber100));
        // At 42 the tens digit shows 4 and the ones digit 2, in the second band.
        assertEquals(View.VISIBLE, visibility(main, R.id.ImageNumber10));
        assertEquals(R.drawable.img_num_4, image(main, R.id.ImageNumber10));
        assertEquals(R.drawable.img_num_2, image(main, R.id.ImageNumber1));
        assertEquals(R.drawable.img_num_back02, image(main, R.id.ImageBattery));

        discharging(100);
        // At 100 all three digits show, 1, 0 and 0, in the top band, with no cloud.
        assertEquals(View.VISIBLE, visibility(main, R.id.ImageNumber100));
        assertEquals(R.drawable.img_num_1, image(main, R.id.ImageNumber100));
        assertEquals(R.drawable.img_num_0, image(main, R.id.ImageNumber10));
        assertEquals(R.drawable.img_num_0, image(main, R.id.ImageNumber1));
        assertEquals(R.drawable.img_num_back04, image(main, R.id.ImageBattery));
        assertEquals(View.GONE, visibility(main, R.id.LayoutCloud));

        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        // While charging, the charging picture replaces the band picture and the cloud shows.
        assertEquals(R.drawable.img_charging, image(main, R.id.ImageBattery));
        assertEquals(View.VISIBLE, visibility(main, R.id.LayoutCloud));

        discharging(60);
        // Discharging at 60 again gives the third band picture and hides the cloud.
        assertEquals(R.drawable.img_num_back03, image(main, R.id.ImageBattery));
        assertEquals(View.GONE, visibility(main, R.id.LayoutCloud));
    }

    @Test
    public void levelBandsAtBoundariesInWidgetAndMainScreen() {
        // Adds a widget of this app and gives it design 4 so its frame can be compared.
        int widget = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(PesoWidgetProvider.class, R.layout.widget);
        AppPreferences.getInstance().setWidgetDesign(widget, 4);
        discharging(50);
        Activity main = Host.launch(new Intent(app, MainActivity.class));

        int[] levels = {24, 25, 49, 50, 74, 75};
        // Expected band per level: 0–24 gives 0, 25–49 gives 1, 50–74 gives 2, and 75 and up gives
        // 3; for example, 49 is band 1 and 50 is band 2.
        int[] bands = {0, 1, 1, 2, 2, 3};
        int[] pictures = {R.drawable.img_num_back01, R.drawable.img_num_back02,
                R.drawable.img_num_back03, R.drawable.img_num_back04};
        for (int i = 0; i < levels.length; i++) {
            discharging(levels[i]);
            String at = "level " + levels[i];
            assertEquals(at, pictures[bands[i]], image(main, R.id.ImageBattery));
            ImageView frame = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                    .findViewById(R.id.ImageKumamon);
            // The widget's frame for design 4 is looked up with the same band; for example, level
            // 25 expects WIDGET_FRAME_IDS[4][1].
            assertEquals(at, KumamonTable.WIDGET_FRAME_IDS[4][bands[i]],
                    shadowOf(frame.getDrawable()).getCreatedFromResId());
        }
    }
}
