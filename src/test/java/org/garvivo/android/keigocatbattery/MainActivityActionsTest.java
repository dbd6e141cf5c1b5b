package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.garvivo.android.keigocatbattery.activity.BatteryGachaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's intent actions and its sticker store dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void agreePolicy() {
        AppPreferences.getInstance().setAgreedPolicy(true);
    }

    private MainActivity launch(String action) {
        return Host.launch(new Intent(app, MainActivity.class).setAction(action));
    }

    @Test
    public void batteryChargeAndUpgradeActionsOpenTheirScreens() {
        AppPreferences.getInstance().setFirstGameGacha(false);
        AppPreferences.getInstance().setLastLaunchTime(System.currentTimeMillis());
        launch("action_gacha_battery_charge");
        assertEquals(BatteryGachaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, AppPreferences.getInstance().getGameGachaStar());

        launch("action_pref_battery_charge");
        assertEquals(PrefActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        launch("action_upgrade_notify");
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertFalse(shadowOf(upgrade).isCancelable());
        upgrade.findViewById(R.id.ButtonClose).performClick();
        assertFalse(upgrade.isShowing());
    }

    @Test
    public void stickerStoreOpensTheAppOrElseTheWebPage() {
        MainActivity main = launch(Intent.ACTION_MAIN);
        main.findViewById(R.id.ButtonLine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonYes).performClick();
        assertEquals("line://shop/detail/1106734", shadowOf(app).getNextStartedActivity().getDataString());

        // Without the sticker app only the browser takes the link.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        main.findViewById(R.id.ButtonLine).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ButtonYes).performClick();
        assertEquals("http://line.me/S/sticker/1106734", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }
}
