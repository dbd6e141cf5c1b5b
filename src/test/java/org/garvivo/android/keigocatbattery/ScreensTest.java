/*
 * Robolectric tests that drive the policy gate and the screens reached from the main screen
 * through their views, then check the outcome in AppPreferences, in system settings, in the shadow
 * application's queue of started intents, or in the text a view shows. Stored state such as the
 * policy flag, star count, locked designs or write-settings mode is set before the screen under
 * test is opened. The two gacha tests share drawGacha, which fixes which designs are locked and
 * the star count before one draw is made.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.keigocatbattery.activity.BatteryGachaActivity;
import org.garvivo.android.keigocatbattery.activity.PolicyActivity;
import org.garvivo.android.keigocatbattery.activity.WebActivity;
import org.garvivo.android.keigocatbattery.calc.Calculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The policy gate and the screens opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    private MainActivity launchMain() {
        return Host.launch(new Intent(app, MainActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Turns a zero-based slot into the one-based, two-digit key, so slot 2 gives
     * "pref_widget_item_enable03" and slot 25 gives "pref_widget_item_enable26".
     */
    private static String enableKey(int slot) {
        return String.format("pref_widget_item_enable%02d", slot + 1);
    }

    /** Spends a star on the gacha with slots 2..25 unlocked or not; returns it after the capsule. */
    private BatteryGachaActivity drawGacha(boolean allUnlocked) {
        // Slots 0 and 1 are left untouched; only the 24 slots from 2 to 25 are forced locked or
        // unlocked.
        for (int slot = 2; slot < 26; slot++) {
            prefs.putBoolean(enableKey(slot), allUnlocked);
        }
        // Runs after the flags are written, so the store is loaded from the values just set.
        WidgetDataStore.getInstance().loadItems();
        // Cleared first, so a true badge after the draw can only come from this draw.
        prefs.setKisekaeBadge(false);
        // With the first-draw flag off, the tap draws at once instead of showing the intro dialog
        // that StarsTest expects on a first tap.
        prefs.setFirstGameGacha(false);
        // Four stars before and three after show that opening the gacha spends exactly one star.
        prefs.setGameGachaStar(4);
        BatteryGachaActivity gacha = Host.openFromMain(R.id.ButtonGachaGame);
        assertEquals(3, prefs.getGameGachaStar());
        // The clock is advanced past the capsule so the result views are filled before the caller
        // reads them.
        Host.idleFor(Duration.ofSeconds(3));
        return gacha;
    }

    @Test
    public void policyGateOpensMainOnAgree() {
        // Without agreement the main screen finishes at once and starts the policy screen.
        prefs.setAgreedPolicy(false);
        assertTrue(launchMain().isFinishing());
        PolicyActivity policy = Host.launchNext();
        click(policy, R.id.ButtonAgree);
        assertTrue(policy.isFinishing());
        // Agreeing finishes the policy screen and starts the main screen, which now stays open.
        MainActivity main = Host.launchNext();
        assertFalse(main.isFinishing());
        // A second launch neither finishes nor starts anything, so the agreement was stored; a
        // null peek means nothing is queued.
        assertFalse(launchMain().isFinishing());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void gachaUnlocksTheWonDesignOrMisses() {
        BatteryGachaActivity gacha = drawGacha(false);
        WidgetDataStore store = WidgetDataStore.getInstance();
        // Stays -1 on a miss; otherwise it holds the one slot that this draw unlocked.
        int won = -1;
        for (int slot = 2; slot < 26; slot++) {
            if (store.isUnlocked(slot)) {
                // A second unlocked slot fails here, because a single draw may unlock at most one
                // design.
                assertEquals("one design per draw", -1, won);
                won = slot;
            }
        }
        View image = gacha.findViewById(R.id.ImageResult);
        if (won < 0) {
            assertEquals(gacha.getString(R.string.gacha_miss), text(gacha, R.id.TextResult));
            assertFalse(prefs.isKisekaeBadge());
            assertEquals(View.GONE, image.getVisibility());
        } else {
            // On a win the won slot's enable flag is stored, the badge is raised, and gacha_win is
            // formatted with the won design's title string.
            assertTrue(prefs.getBoolean(enableKey(won), false));
            assertTrue(prefs.isKisekaeBadge());
            assertEquals(View.VISIBLE, image.getVisibility());
            assertEquals(gacha.getString(R.string.gacha_win, gacha.getString(store.getTitleId(won))),
                    text(gacha, R.id.TextResult));
        }
        assertEquals(View.VISIBLE, gacha.findViewById(R.id.TextResult).getVisibility());
    }

    @Test
    public void gachaWithEveryDesignUnlockedMisses() {
        // With all 24 designs already unlocked there is nothing left to win, so the draw must show
        // the miss text and leave the badge off.
        BatteryGachaActivity gacha = drawGacha(true);
        assertEquals(gacha.getString(R.string.gacha_miss), text(gacha, R.id.TextResult));
        assertFalse(prefs.isKisekaeBadge());
        assertEquals(View.GONE, gacha.findViewById(R.id.ImageResult).getVisibility());
    }

    /** The user's write-settings switch, as the system's settings screen sets it. */
    private void writeSettings(int mode) {
        // Sets the write-settings app op for this app's uid and package in the shadow
        // AppOpsManager.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void brightnessNeedsWriteSettingsThenSavesTheDrag() {
        ContentResolver resolver = app.getContentResolver();
        // Starting in automatic mode lets the test see the drag switch brightness to manual.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        writeSettings(AppOpsManager.MODE_ERRORED);
        prefs.setAgreedPolicy(true);
        MainActivity main = launchMain();
        // While the op is errored the button starts the system write-settings screen for this
        // package instead of the brightness screen.
        click(main, R.id.ButtonBrightness);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getDataString());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        click(main, R.id.ButtonBrightness);
        BrightnessActivity brightness = Host.launchNext();
        SeekBar bar = brightness.findViewById(R.id.SeekBarBrightness);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it to end the
        // drag; the value is then written to SCREEN_BRIGHTNESS, the mode becomes manual and the
        // label reads 100 out of 255.
        bar.setProgress(100);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals("100/255", text(brightness, R.id.TextBrightness));
    }

    @Test
    public void calculatorChainsLeftToRightAndStopsOnDivisionByZero() {
        Calculator calc = Host.openFromMain(R.id.ButtonCalc);
        // 12 + 3 × 2 is worked left to right, 12 + 3 = 15 then 15 × 2 = 30, not 18 as operator
        // precedence would give.
        click(calc, R.id.Button1, R.id.Button2, R.id.ButtonPlus, R.id.Button3,
                R.id.ButtonTimes, R.id.Button2, R.id.ButtonEquals);
        assertEquals("30", text(calc, R.id.TextDisplay));

        // 1 ÷ 0 shows the error text, and the 5 pressed afterwards does not replace it; only Clear
        // does.
        click(calc, R.id.Button1, R.id.ButtonDivide, R.id.Button0, R.id.ButtonEquals, R.id.Button5);
        assertEquals(calc.getString(R.string.calc_error), text(calc, R.id.TextDisplay));

        click(calc, R.id.ButtonClear);
        assertEquals("", text(calc, R.id.TextDisplay));
        // 7 ÷ 2 shows 3.5, so the calculator divides without truncating.
        click(calc, R.id.Button7, R.id.ButtonDivide, R.id.Button2, R.id.ButtonEquals);
        assertEquals("3.5", text(calc, R.id.TextDisplay));
    }

    @Test
    public void infoShowsTheManifestVersion() {
        InfoActivity info = Host.openFromMain(R.id.ButtonInfo);
        assertEquals(info.getString(R.string.version, "1.0"), text(info, R.id.TextVersion));
    }

    @Test
    public void userDataPolicyOpensThePolicyPage() {
        // The user-data row opens WebActivity titled with the policy string and loading the fixed
        // policy page.
        WebActivity web = Host.openFromMain(R.id.LayoutUserData);
        assertEquals(web.getString(R.string.userdate_policy), text(web, R.id.TextTitle));
        WebView page = web.findViewById(R.id.WebView);
        assertEquals("https://policy.example/privacy/userdata_policy_en.html",
                shadowOf(page).getLastLoadedUrl());
    }
}
