/*
 * Launches MainActivity through custom intent actions, button clicks, notification taps and
 * touches, and checks which activity, dialog or sound each one leads to. Started activities are
 * read from the shadow application's queue, and Host.launchNext turns the next queued intent into
 * a running activity when a test needs to follow it. The battery notification test renders the
 * notification's RemoteViews into a 360dp-wide FrameLayout, checks that it fits, then clicks its
 * views to fire their pending intents. Package manager shadows stand in for the sticker, memo and
 * browser apps, so both branches of each button are covered.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.garvivo.android.keigocatbattery.activity.BatteryGachaActivity;
import org.garvivo.android.keigocatbattery.calc.Calculator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/**
 * The main screen's intent actions, quick actions, shortcuts and character.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {
    /**
     * Package name that the memo button looks for.
     */
    private static final String MEMO = "org.garvivo.android.keigocatmemo";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setAgreedPolicy(true);
        prefs.setFirstGameGacha(false);
        // The notice check reads today's cached notice instead of the network.
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis());
        RewardedAdManager.getInstance().clearRewardEarned();
    }

    private MainActivity launch(String action) {
        return Host.launch(new Intent(app, MainActivity.class).setAction(action));
    }

    @Test
    public void batteryChargeAndUpgradeActionsOpenTheirScreens() {
        AppPreferences.getInstance().setLastLaunchTime(System.currentTimeMillis());
        launch("action_gacha_battery_charge");
        assertEquals(BatteryGachaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The charge action also leaves the gacha star count at 3.
        assertEquals(3, AppPreferences.getInstance().getGameGachaStar());

        launch("action_pref_battery_charge");
        assertEquals(PrefActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        launch("action_upgrade_notify");
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        // The upgrade dialog cannot be cancelled, so the test closes it with its ButtonClose.
        assertFalse(shadowOf(upgrade).isCancelable());
        upgrade.findViewById(R.id.ButtonClose).performClick();
        assertFalse(upgrade.isShowing());
    }

    @Test
    public void stickerStoreOpensTheAppOrElseTheWebPage() {
        MainActivity main = launch(Intent.ACTION_MAIN);
        main.findViewById(R.id.ButtonLine).performClick();
        // With activity checks off, the shadow records whatever the app starts first, which here
        // is the sticker app's own link.
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonYes).performClick();
        assertEquals("line://shop/detail/1106734", shadowOf(app).getNextStartedActivity().getDataString());

        // Without the sticker app only the browser takes the link.
        shadowOf(app).checkActivities(true);
        // After checkActivities(true), only intents that resolve are started, so the sticker link
        // fails and the app falls back to the web link, which only this added browser handles.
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
        // Choosing yes also dismisses the confirm dialog.
        assertFalse(dialog.isShowing());
    }


    private Intent next() {
        // Pops the next started activity intent, or returns null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks a button of the battery notification and starts the screen its intent reaches. */
    private MainActivity clickQuick(View views, int buttonId) {
        // Clicking a RemoteViews view fires its pending intent, which queues an intent for
        // MainActivity; launchNext then starts that activity so it can pass the action on.
        views.findViewById(buttonId).performClick();
        return Host.launchNext();
    }

    /**
     * Lays the notification out as the system shows it on a 360dp-wide phone, and fails unless
     * the level and the four buttons each lie within that width and show their whole text.
     */
    private View layOut(int level) {
        // Sets the level directly and calls the battery-changed hook so the notification is posted
        // again with this level.
        BatteryState.level = level;
        StartupInitializer.onBatteryChanged(app);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        FrameLayout parent = new FrameLayout(app);
        // Rebuilds the notification's content view as the system would and inflates it into the
        // parent.
        parent.addView(Notification.Builder.recoverBuilder(app, n).createContentView().apply(app, parent));
        // Width in pixels; for example, 360dp at xhdpi density 2 is 720 px.
        int width = Math.round(360 * app.getResources().getDisplayMetrics().density);
        // Exact width and unbounded height, as a notification row is laid out.
        parent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        parent.layout(0, 0, width, parent.getMeasuredHeight());
        for (int id : new int[] {R.id.TextLevel, R.id.ButtonQuickGacha, R.id.ButtonQuickAlarm, R.id.ButtonQuickCalc, R.id.ButtonQuickMemo}) {
            TextView view = parent.findViewById(id);
            // Uses the text after any transformation, such as all caps, since that is what is
            // drawn and measured.
            CharSequence text = view.getTransformationMethod() == null ? view.getText()
                    : view.getTransformationMethod().getTransformation(view.getText(), view);
            int right = view.getRight();
            // getRight is relative to the view's own parent, so the left offsets of its ancestors
            // are added to give the right edge in the FrameLayout's coordinates.
            for (View p = (View) view.getParent(); p != parent; p = (View) p.getParent()) {
                right += p.getLeft();
            }
            String what = text + " at " + view.getWidth() + " px, right edge " + right;
            assertTrue(what, right <= width);
            // The drawn text must fit the width between the paddings, so nothing is cut off or
            // ellipsized.
            assertTrue(what, view.getPaint().measureText(text, 0, text.length())
                    <= view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight());
        }
        return parent;
    }

    /** The battery notification shows its level, and its tap and four buttons reach their screens. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batteryNotificationReachesQuickActions() {
        // Native graphics mode, set above, gives the real text measurement these fit checks rely
        // on; level 100 is laid out first as the widest number, and the 64 layout is kept for the
        // clicks.
        layOut(100);
        View views = layOut(64);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);

        // Tapping the notification opens the main screen, which stays open and starts nothing
        // else.
        MainActivity main = Host.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertFalse(main.isFinishing());
        assertNull(next());

        assertEquals(app.getString(R.string.battery_level, 64),
                ((TextView) views.findViewById(R.id.TextLevel)).getText().toString());
        clickQuick(views, R.id.ButtonQuickGacha);
        assertEquals(BatteryGachaActivity.class.getName(), next().getComponent().getClassName());
        clickQuick(views, R.id.ButtonQuickAlarm);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, next().getAction());
        clickQuick(views, R.id.ButtonQuickCalc);
        assertEquals(Calculator.class.getName(), next().getComponent().getClassName());
        clickQuick(views, R.id.ButtonQuickMemo);
        // Without the memo app installed, the memo quick button opens the install dialog.
        assertTrue(Host.dialogShows(R.string.install_memo));
    }

    /** The alarm button opens the clock app's alarms. */
    @Test
    public void alarmButtonOpensClockAlarms() {
        launch(Intent.ACTION_MAIN).findViewById(R.id.ButtonAlarm).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, next().getAction());
    }

    /** The memo button offers the install dialog while the memo app is missing, and opens it once installed. */
    @Test
    public void memoButtonOpensMemoAppOrInstallDialog() {
        MainActivity main = launch(Intent.ACTION_MAIN);
        main.findViewById(R.id.ButtonMemo).performClick();
        assertTrue(Host.dialogShows(R.string.install_memo));
        // No activity is started while the memo app is missing.
        assertNull(next());

        PackageInfo info = new PackageInfo();
        info.packageName = MEMO;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Installs a package with a launcher activity so the memo button can resolve an intent to
        // start it.
        pm.installPackage(info);
        ComponentName memoMain = new ComponentName(MEMO, MEMO + ".MainActivity");
        pm.addActivityIfNotPresent(memoMain);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(memoMain, filter);

        main.findViewById(R.id.ButtonMemo).performClick();
        // Now the click starts the memo app's launcher activity.
        assertEquals(memoMain, next().getComponent());
    }

    /** Touching the character plays its clip only while sound is on. */
    @Test
    public void characterTouchPlaysClipOnlyWithSoundOn() throws Exception {
        MainActivity main = launch(Intent.ACTION_MAIN);
        // soundPool is private in AdsManager, so reflection fetches it to check what was played.
        Field field = AdsManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(AdsManager.getInstance()));
        View kitty = main.findViewById(R.id.ImageKitty);

        AppPreferences.getInstance().setSoundEnabled(false);
        touch(kitty);
        assertFalse(anyClipPlayed(pool));

        AppPreferences.getInstance().setSoundEnabled(true);
        touch(kitty);
        assertTrue(anyClipPlayed(pool));
    }

    private static void touch(View view) {
        // Both events use one timestamp as their down time and event time.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touches at (10, 10) inside the view, with no meta state.
            MotionEvent event = MotionEvent.obtain(t, t, action, 10, 10, 0);
            view.dispatchTouchEvent(event);
            // Returns each event to the pool after dispatch.
            event.recycle();
        }
    }

    private static boolean anyClipPlayed(ShadowSoundPool pool) {
        // The test accepts any of the four voice clips as played.
        for (int clip : new int[] {R.raw.voice_default, R.raw.voice_1, R.raw.voice_2, R.raw.voice_3}) {
            if (pool.wasResourcePlayed(clip)) {
                return true;
            }
        }
        return false;
    }
}
