/*
 * Robolectric tests of the stars that pay for the main screen's gacha button: the first-tap intro,
 * spending a star, the not-enough-stars dialog, the rewarded video that refills stars, and
 * recovering stars over time. Each test first writes state with given, which sets the star count,
 * banked recovery time, last launch time and first-draw flag, then launches the main screen and
 * reads the result back from AppPreferences and from the four star images. The recovery checks
 * compare against the time given returns.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.garvivo.android.keigocatbattery.activity.BatteryGachaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Stars, gacha, intro, not-enough-stars dialog, rewarded video, and star recovery. */
@RunWith(RobolectricTestRunner.class)
public class StarsTest {
    private static final long MINUTE = 60000L;
    /**
     * Star images in order; with a count of n the first n are visible and the rest gone.
     */
    private static final int[] STARS = {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4};
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance();
        prefs.setAgreedPolicy(true);
        RewardedAdManager.getInstance().clearRewardEarned();
    }

    /** Stored state before the main screen resumes; returns the time it was set. */
    private long given(int stars, long banked, long minutesSinceLaunch, boolean first) {
        long now = System.currentTimeMillis();
        prefs.setGameGachaStar(stars);
        prefs.setRecoverTimeForStar(banked);
        // Minutes are stored as a past launch time, so minutesSinceLaunch 7 gives a launch seven
        // minutes before now.
        prefs.setLastLaunchTime(now - minutesSinceLaunch * MINUTE);
        prefs.setFirstGameGacha(first);
        return now;
    }

    private Activity launchMain() {
        return Host.launch(new Intent(app, MainActivity.class));
    }

    private static void assertStarsShown(Activity main, int count) {
        for (int i = 0; i < STARS.length; i++) {
            assertEquals("star " + (i + 1), i < count ? View.VISIBLE : View.GONE,
                    main.findViewById(STARS[i]).getVisibility());
        }
    }


    @Test
    public void firstTapShowsIntroThenTapSpendsStarAndOpensGacha() {
        given(4, 0, 0, true);
        Activity main = launchMain();
        View gacha = main.findViewById(R.id.ButtonGachaGame);

        // On the first tap only the intro dialog shows: no star is spent and no screen starts.
        gacha.performClick();
        assertTrue(Host.dialogShows(R.string.gacha_first));
        assertEquals(4, prefs.getGameGachaStar());
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowDialog.getLatestDialog().dismiss();
        // Once the intro is dismissed, the next tap spends a star and starts BatteryGachaActivity.
        gacha.performClick();
        assertEquals(3, prefs.getGameGachaStar());
        assertStarsShown(main, 3);
        assertEquals(BatteryGachaActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zeroStarsGiveDialogWithinThreeHoursElseVideoThatRefillsStars() {
        given(0, 0, 0, false);
        // 170 minutes is inside the 180-minute window, so zero stars give the dialog and the
        // button starts nothing.
        prefs.setLastRewardVideoTime(System.currentTimeMillis() - 170 * MINUTE);
        Activity main = launchMain();
        main.findViewById(R.id.ButtonGachaGame).performClick();
        assertTrue(Host.dialogShows(R.string.not_enough_star));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, prefs.getGameGachaStar());

        given(0, 0, 0, false);
        // At 181 minutes the window has passed: the button's tag becomes the video drawable and
        // the star row is hidden.
        prefs.setLastRewardVideoTime(System.currentTimeMillis() - 181 * MINUTE);
        ActivityController<MainActivity> video =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        View button = video.get().findViewById(R.id.ButtonGachaGame);
        assertEquals(R.drawable.btn_video_reward_selector, button.getTag());
        assertEquals(View.GONE, video.get().findViewById(R.id.LayoutStars).getVisibility());

        // The tap refills to four stars at once, but the rewarded dialog appears only after the
        // screen pauses and resumes.
        button.performClick();
        assertEquals(4, prefs.getGameGachaStar());
        assertFalse(Host.dialogShows(R.string.reward_rewarded_meesage));
        video.pause().resume();
        assertTrue(Host.dialogShows(R.string.reward_rewarded_meesage));
        assertStarsShown(video.get(), 4);
        assertEquals(View.VISIBLE, video.get().findViewById(R.id.LayoutStars).getVisibility());
    }

    @Test
    public void starRecoveryOnePerFiveMinutesUpToFour() {
        // Seven minutes with nothing banked buys one star at five minutes each, 2 + 1 = 3, and the
        // two minutes left stay banked.
        long set = given(2, 0, 7, false);
        assertStarsShown(launchMain(), 3);
        assertEquals(3, prefs.getGameGachaStar());
        // 2 minutes banked, plus the real time between setting the state and the resume
        assertEquals(2 * MINUTE + prefs.getLastLaunchTime() - set, prefs.getRecoverTimeForStar());

        // Four banked plus seven elapsed is eleven minutes, enough for two stars, but the count
        // stops at four and the banked time is reset to zero.
        given(3, 4 * MINUTE, 7, false);
        assertStarsShown(launchMain(), 4);
        assertEquals(4, prefs.getGameGachaStar());
        assertEquals(0, prefs.getRecoverTimeForStar());

        // Already full at four, both the hour elapsed and the three banked minutes are dropped.
        given(4, 3 * MINUTE, 60, false);
        assertStarsShown(launchMain(), 4);
        assertEquals(0, prefs.getRecoverTimeForStar());
    }
}
