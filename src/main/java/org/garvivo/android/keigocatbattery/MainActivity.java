/*
 * Drives the app's main screen: it shows the battery level as digit images over a background
 * chosen by level band, and a randomly chosen character that swaps to a pressed image and may play
 * a voice while touched. A star counter held in AppPreferences refills by one every five minutes
 * of elapsed time up to four, and each gacha opening spends one; once stars run out and enough
 * time has passed, a rewarded ad can refill them. The gacha button's drawable tag records which of
 * three modes is active, and onGachaGameClicked dispatches on it. onResume reloads intent data,
 * stars, battery and reward state and registers the battery receiver, which onPause unregisters;
 * other buttons and incoming intent actions open tools, settings screens, dialogs or other apps.
 */
package org.garvivo.android.keigocatbattery;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.keigocatbattery.activity.BatteryGachaActivity;
import org.garvivo.android.keigocatbattery.activity.PolicyActivity;
import org.garvivo.android.keigocatbattery.activity.WebActivity;
import org.garvivo.android.keigocatbattery.calc.Calculator;

public class MainActivity extends BaseActivity {
    /**
     * Indexed by the digit value itself, so digitImages[7] is the image for 7; only indexes 0 to 9
     * exist.
     */
    private static final int[] digitImages = {
            R.drawable.img_num_0, R.drawable.img_num_1, R.drawable.img_num_2,
            R.drawable.img_num_3, R.drawable.img_num_4, R.drawable.img_num_5,
            R.drawable.img_num_6, R.drawable.img_num_7, R.drawable.img_num_8,
            R.drawable.img_num_9
    };

    /**
     * One row per character, selected by kittyIndex: column 0 is the resting image and column 1
     * the image shown while the character is pressed.
     */
    public static final int[][] charImages = {
            {R.drawable.img_char_1_1, R.drawable.img_char_1_2},
            {R.drawable.img_char_2_1, R.drawable.img_char_2_2},
            {R.drawable.img_char_3_1, R.drawable.img_char_3_2},
            {R.drawable.img_char_4_1, R.drawable.img_char_4_2},
            {R.drawable.img_char_5_1, R.drawable.img_char_5_2},
            {R.drawable.img_char_6_1, R.drawable.img_char_6_2},
            {R.drawable.img_char_7_1, R.drawable.img_char_7_2},
            {R.drawable.img_char_8_1, R.drawable.img_char_8_2},
            {R.drawable.img_char_9_1, R.drawable.img_char_9_2}
    };

    public static final int[][] sizes = {
            {400, 400}, {400, 400}, {400, 400}, {400, 400}
    };

    /**
     * These views stay null until initViews runs, which onCreate does only after the policy has
     * been agreed.
     */
    private ImageView kittyView = null;
    private ImageView hundredsView = null;
    private ImageView tensView = null;
    private ImageView onesView = null;

    /**
     * Level band 0 to 3 from bucketForLevel; refreshBattery sets it before updateBatteryImage
     * reads it to pick the background.
     */
    private int batteryBucket = 0;
    /**
     * Row of charImages currently shown; onResume picks it at random, so the character can change
     * on every return to the screen.
     */
    private int kittyIndex = 0;
    /**
     * Filled by readWidgetIntent from the incoming intent and passed unchanged to the widget
     * design screen by openWidgetDesign.
     */
    private int widgetAppWidgetId = 0;
    private boolean isBigWidget = false;
    /**
     * Set once any new intent arrives; getIntent() still returns the launch intent afterwards, so
     * this keeps onResume from overwriting the widget values that onNewIntent read.
     */
    private boolean newIntentReceived = false;

    // ----------------------------------------------------------
    // Battery
    // ----------------------------------------------------------

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only battery-changed broadcasts are handled, because this is the only action the
            // filter registers.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // BatteryMonitor handles the intent first, and only then does refreshBattery read
                // BatteryState.level and status.
                BatteryMonitor.onBatteryChanged(context, intent);
                refreshBattery();
            }
        }
    };

    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // From API 33 the overload that takes an export flag is used, marking the receiver as not
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, filter);
        }
    }

    private void unregisterBatteryReceiver() {
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(batteryReceiver);
    }

    private void refreshBattery() {
        // The band must be computed before the image updates below, because updateBatteryImage
        // picks its background from batteryBucket.
        batteryBucket = bucketForLevel(BatteryState.level);

        updateBatteryDigits();
        updateKittyImage();
        // Only BATTERY_STATUS_CHARGING counts as charging; any other status, including full, shows
        // the level background.
        updateBatteryImage(BatteryState.status == BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /**
     * Maps 0-24 to 0, 25-49 to 1, 50-74 to 2, and any other value, including 75 to 100 and
     * negatives, to 3; for example 60 gives 2.
     */
    private static int bucketForLevel(int level) {
        if (level >= 0 && level <= 24) return 0;
        if (level >= 25 && level <= 49) return 1;
        if (level >= 50 && level <= 74) return 2;
        return 3;
    }

    /**
     * Shows the level using up to three digit views, with no leading zeros.
     */
    private void updateBatteryDigits() {
        int level = BatteryState.level;

        // For 100 the tens and ones both show 0; the hundreds view is only made visible here and
        // keeps whatever image the layout gives it.
        if (level == 100) {
            hundredsView.setVisibility(View.VISIBLE);
            tensView.setVisibility(View.VISIBLE);
            onesView.setVisibility(View.VISIBLE);
            tensView.setImageResource(digitImages[0]);
            onesView.setImageResource(digitImages[0]);
        } else {
            hundredsView.setVisibility(View.GONE);

            // For 42, tens is 4 and ones is 2; for 7, tens is 0, so the tens view is hidden and
            // only the 7 shows.
            int tens = level / 10;
            int ones = level % 10;

            if (tens == 0) {
                tensView.setVisibility(View.GONE);
            } else {
                tensView.setVisibility(View.VISIBLE);
                tensView.setImageResource(digitImages[tens]);
            }

            onesView.setImageResource(digitImages[ones]);
        }
    }

    /**
     * Charging shows the cloud layout and one fixed charging image; otherwise the cloud is hidden
     * and one of four backgrounds is chosen by batteryBucket.
     */
    private void updateBatteryImage(boolean isCharging) {
        ImageView batteryImageView = findViewById(R.id.ImageBattery);
        int resId;

        if (isCharging) {
            findViewById(R.id.LayoutCloud).setVisibility(View.VISIBLE);
            resId = R.drawable.img_charging;
        } else {
            findViewById(R.id.LayoutCloud).setVisibility(View.GONE);
            if (batteryBucket == 0) resId = R.drawable.img_num_back01;
            else if (batteryBucket == 1) resId = R.drawable.img_num_back02;
            else if (batteryBucket == 2) resId = R.drawable.img_num_back03;
            else resId = R.drawable.img_num_back04;
        }

        batteryImageView.setImageResource(resId);
    }

    /**
     * Resets to the resting image of the current character, which also picks up a kittyIndex newly
     * chosen in onResume.
     */
    private void updateKittyImage() {
        kittyView.setImageResource(charImages[kittyIndex][0]);
    }

    // ----------------------------------------------------------
    // Star / Reward/ Gacha
    // ----------------------------------------------------------

    private void refreshStarState() {
        updateStarRecovery();
        updateNewIcon();
    }

    /**
     * Time since the last launch is added to the stored leftover time, and each full 300000 ms
     * grants one star, up to a cap of 4. Example: 1 star, leftover 120000, elapsed 500000 gives
     * 620000, so 2 stars are added for 3 in total and 20000 is kept as the new leftover.
     */
    private void updateStarRecovery() {
        long now = System.currentTimeMillis();
        int star = AppPreferences.getInstance().getGameGachaStar();

        // At the cap no time builds up, so the leftover is cleared rather than carried forward.
        if (star == 4) {
            AppPreferences.getInstance().setRecoverTimeForStar(0L);
        } else {
            long lastLaunch = AppPreferences.getInstance().getLastLaunchTime();
            // The absolute difference makes a clock set backwards still count as positive elapsed
            // time.
            long recoverTime = AppPreferences.getInstance().getRecoverTimeForStar() + Math.abs(now - lastLaunch);

            int recoverStar = (int) (recoverTime / 300000L); /* 5 min */
            star += recoverStar;

            // Any surplus beyond 4 is dropped and the leftover cleared; below the cap only the
            // remainder after whole stars is kept, so partial progress carries to the next launch.
            if (star >= 4) {
                star = 4;
                AppPreferences.getInstance().setRecoverTimeForStar(0L);
            } else {
                recoverTime = recoverTime % 300000L;
                AppPreferences.getInstance().setRecoverTimeForStar(recoverTime);
            }

            AppPreferences.getInstance().setGameGachaStar(star);
        }

        // The timestamp is written in every branch, so the next recovery period starts counting
        // from now.
        AppPreferences.getInstance().setLastLaunchTime(now);
        updateStars(star);
    }

    /**
     * Stars 1 to 3 reveal the first three images in order; the fourth image appears only for 4 or
     * more.
     */
    private void updateStars(int star) {
        ImageView img1 = findViewById(R.id.ImageStar1);
        ImageView img2 = findViewById(R.id.ImageStar2);
        ImageView img3 = findViewById(R.id.ImageStar3);
        ImageView img4 = findViewById(R.id.ImageStar4);

        // Cases 0 to 3 break out to the shared step that hides the fourth star.
        switch (star) {
            case 0:
                img1.setVisibility(View.GONE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                break;
            case 1:
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.GONE);
                img3.setVisibility(View.GONE);
                break;
            case 2:
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.GONE);
                break;
            case 3:
                img1.setVisibility(View.VISIBLE);
                img2.setVisibility(View.VISIBLE);
                img3.setVisibility(View.VISIBLE);
                break;
            // The return skips hiding the fourth star, so for 4 or more all four stay visible.
            default:
                if (star >= 4) {
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.VISIBLE);
                    img3.setVisibility(View.VISIBLE);
                    img4.setVisibility(View.VISIBLE);
                }
                return;
        }

        img4.setVisibility(View.GONE);
    }

    private void updateNewIcon() {
        if (AppPreferences.getInstance().isKisekaeBadge()) {
            findViewById(R.id.ImageNewIcon2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageNewIcon2).setVisibility(View.GONE);
        }
    }

    /**
     * The tag is set to the same drawable id as the background, and onGachaGameClicked compares
     * against it to choose the reward ad path.
     */
    private void setGachaVideoRewardButton() {
        ImageButton button = findViewById(R.id.ButtonGachaGame);
        button.setBackgroundResource(R.drawable.btn_video_reward_selector);
        button.setTag(R.drawable.btn_video_reward_selector);
    }

    /**
     * Called from refreshRewardButton after refreshStarState has applied time-based recovery, so
     * the star count read here already includes refills.
     */
    private boolean isVideoRewardDue() {
        // no stars left and more than 3 hours since the last reward video
        return AppPreferences.getInstance().getGameGachaStar() == 0 &&
                Math.abs(System.currentTimeMillis() - AppPreferences.getInstance().getLastRewardVideoTime()) > 10800000L;
    }

    // ----------------------------------------------------------
    // Init
    // ----------------------------------------------------------

    private void initServices() {
        new AnalyticsHelper(this).refresh();
        new NotificationAdChecker().checkInBackground(this);
    }

    private void initViews() {
        // The layout must be set before any findViewById call below, or they would return null.
        setContentView(R.layout.activity_main);

        hundredsView = findViewById(R.id.ImageNumber100);
        tensView = findViewById(R.id.ImageNumber10);
        onesView = findViewById(R.id.ImageNumber1);

        // One shared listener handles every button; TaskRunner tells them apart by view id.
        TaskRunner listener = new TaskRunner();
        findViewById(R.id.ButtonMemo).setOnClickListener(listener);
        findViewById(R.id.ButtonGame).setOnClickListener(listener);
        findViewById(R.id.ButtonVolume).setOnClickListener(listener);
        findViewById(R.id.ButtonBrightness).setOnClickListener(listener);
        findViewById(R.id.ButtonLine).setOnClickListener(listener);
        findViewById(R.id.ButtonNetwork).setOnClickListener(listener);
        findViewById(R.id.ButtonApp).setOnClickListener(listener);
        findViewById(R.id.ButtonSetWgt).setOnClickListener(listener);
        findViewById(R.id.ButtonGachaGame).setOnClickListener(listener);
        findViewById(R.id.ButtonPref).setOnClickListener(listener);
        findViewById(R.id.ButtonInfo).setOnClickListener(listener);
        findViewById(R.id.ButtonAlarm).setOnClickListener(listener);
        findViewById(R.id.ButtonCalc).setOnClickListener(listener);
        findViewById(R.id.LayoutUserData).setOnClickListener(listener);

        setupKittyTouch();
        setupPinAppWidgetButton();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupKittyTouch() {
        // The touch listener switches images in place, and its handler returns true to take the
        // whole gesture, so no separate click listener is used here.
        kittyView = findViewById(R.id.ImageKitty);

        kittyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    // On press the character switches to its pressed image and, if sound is
                    // enabled, plays a voice chosen by the character row.
                    case MotionEvent.ACTION_DOWN:
                        vibrate();
                        kittyView.setImageResource(charImages[kittyIndex][1]);

                        if (AppPreferences.getInstance().isSoundEnabled()) {
                            // Rows 1, 2 and 5, and 3, 4 and 7 share specific voices; rows 0, 6 and
                            // 8 fall through to the default voice.
                            switch (kittyIndex) {
                                case 1:
                                    AdsManager.getInstance().playVoice1();
                                    break;
                                case 2:
                                case 5:
                                    AdsManager.getInstance().playVoice2();
                                    break;
                                case 3:
                                case 4:
                                case 7:
                                    AdsManager.getInstance().playVoice3();
                                    break;
                                default:
                                    AdsManager.getInstance().playVoiceDefault();
                                    break;
                            }
                        }
                        // Returning true on ACTION_DOWN is what makes the view receive the later
                        // UP or CANCEL that restores the resting image.
                        return true;

                    // Release, cancel or a touch leaving the window all restore the resting image,
                    // so the pressed image cannot get stuck.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        kittyView.setImageResource(charImages[kittyIndex][0]);
                        return true;
                }
                return false;
            }
        });
    }

    private void setupPinAppWidgetButton() {
        final View layoutPin = findViewById(R.id.LayoutPinAppWidget);

        // Where pinning is unsupported the whole entry is hidden and no click handler is attached.
        if (!ArtsPinAppWidgetUtils.isPinSupported()) {
            layoutPin.setVisibility(View.GONE);
            return;
        }

        layoutPin.setVisibility(View.VISIBLE);
        final View badgeView = findViewById(R.id.ImageBadgePinAppWidget);

        // Badge visibility comes from the stored flag; the badge view is passed to showPinDialog
        // so that code can change it.
        if (AppPreferences.getInstance().isPinAppWidgetBadge()) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        layoutPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate();
                ArtsPinAppWidgetUtils.showPinDialog(MainActivity.this, badgeView);
            }
        });
    }

    // ----------------------------------------------------------
    // Gacha Game / Star Reward
    // ----------------------------------------------------------

    private void onGachaGameClicked() {
        // The tag is set by setGachaVideoRewardButton, showGachaButtonStars or
        // showRewardDisabledButton; a missing tag, as before onResume has run, becomes 0 and falls
        // through to the normal star path.
        Object tag = findViewById(R.id.ButtonGachaGame).getTag();
        int tagId = (tag != null) ? (Integer) tag : 0;

        // In reward mode the rewarded ad is shown; on an earned reward the stars are refilled to
        // 4, the reward time recorded, and the earned flag set for showRewardedMessage to pick up
        // in onResume.
        if (tagId == R.drawable.btn_video_reward_selector) {
            RewardedAdManager.getInstance().show(this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem item) {
                            RewardedAdManager.getInstance().markRewardEarned();
                            AppPreferences.getInstance().setGameGachaStar(4);
                            AppPreferences.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
                        }
                    });
        } else if (tagId != R.drawable.btn_reward_disable) {
            useStarOrGacha();
        }
    }

    /**
     * Used by intent actions; it does nothing unless at least one star is left, then goes through
     * the same tag dispatch as a button tap.
     */
    private void tryGachaGame() {
        if (AppPreferences.getInstance().getGameGachaStar() > 0) {
            onGachaGameClicked();
        }
    }

    private void useStarOrGacha() {
        // The very first use shows an introduction dialog instead, clearing the flag without
        // spending a star or opening the gacha.
        if (AppPreferences.getInstance().isFirstGameGacha()) {
            AppPreferences.getInstance().setFirstGameGacha(false);
            showGachaFirstDialog();
            return;
        }

        int star = AppPreferences.getInstance().getGameGachaStar();

        if (star <= 0) {
            showNotEnoughStarDialog();
            return;
        }

        // One star is spent and saved before the gacha screen opens, and the visible stars are
        // updated at once rather than waiting for the next onResume.
        star--;
        AppPreferences.getInstance().setGameGachaStar(star);
        AppPreferences.getInstance().setLastGachaTapTime(System.currentTimeMillis());
        updateStars(star);
        openBatteryGacha();
    }

    private void openBatteryGacha() {
        startActivity(new Intent(getApplicationContext(), BatteryGachaActivity.class));
    }

    // ----------------------------------------------------------
    // App Launcher
    // ----------------------------------------------------------

    private void openVolume() {
        startActivity(new Intent(getApplicationContext(), VolumeActivity.class));
    }

    private void openBrightness() {
        startActivity(new Intent(getApplicationContext(), BrightnessActivity.class));
    }

    private void openInfo() {
        startActivity(new Intent(getApplicationContext(), InfoActivity.class));
    }

    private void openNetwork() {
        startActivity(new Intent(getApplicationContext(), NetworkActivity.class));
    }

    private void openAppList() {
        startActivity(new Intent(getApplicationContext(), AppActivity.class));
    }

    /**
     * Opening the design screen clears the new-item badge both on screen and in preferences, but
     * only if it is visible at that moment.
     */
    private void openWidgetDesign() {
        View badge = findViewById(R.id.ImageNewIcon2);

        if (badge.getVisibility() == View.VISIBLE) {
            badge.setVisibility(View.GONE);
            AppPreferences.getInstance().setKisekaeBadge(false);
        }

        Intent intent = new Intent(getApplicationContext(), WidgetDesginActivity.class);
        // These extras carry the widget id and size flag that readWidgetIntent took from the
        // intent that opened this screen; both default to 0 and false.
        intent.putExtra("appWidgetId", widgetAppWidgetId);
        intent.putExtra("is_big", isBigWidget);
        startActivity(intent);
    }

    private void openMemoApp() {
        // Launches the companion app if it is installed; otherwise shows a dialog offering to open
        // its store page.
        if (ActionHelper.isInstalled(getApplicationContext(), "org.garvivo.android.keigocatmemo")) {
            ActionHelper.launchApp(getApplicationContext(), "org.garvivo.android.keigocatmemo");
        } else {
            installMemoApp("org.garvivo.android.keigocatmemo");
        }
    }

    private void openGameApp() {
        if (ActionHelper.isInstalled(getApplicationContext(), "org.garvivo.android.catwhatif")) {
            ActionHelper.launchApp(getApplicationContext(), "org.garvivo.android.catwhatif");
        } else {
            installGameApp("org.garvivo.android.catwhatif");
        }
    }

    private void openLine() {
        showStampStoreDialog();
    }

    private void openPolicy() {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        // The policy page is chosen by device language, with one page for Japanese and another for
        // every other language.
        String url = ActionHelper.isJapanese() ? "https://policy.example/privacy/userdata_policy_ja.html"
                : "https://policy.example/privacy/userdata_policy_en.html";
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_url_title", getString(R.string.userdate_policy));
        startActivity(intent);
    }

    private void openCalculator() {
        startActivity(new Intent(getApplicationContext(), Calculator.class));
    }

    private void openAlarm() {
        ActionHelper.launchAlarm(this);
    }

    private void openPref() {
        startActivity(new Intent(getApplicationContext(), PrefActivity.class));
    }

    // ----------------------------------------------------------
    // Dialogs
    // ----------------------------------------------------------

    private void applyBonusFromLocalPush() {
        // The bonus is applied only when exactly four ids are loaded; a null or differently sized
        // list does nothing.
        List<Integer> bonusList = LocalPushHelper.loadBonusList();

        if (bonusList != null && bonusList.size() == 4) {
            int id_0 = bonusList.get(0);
            // Only the first id is unlocked here, and the badge flag makes the design button show
            // its new-item icon.
            WidgetDataStore.getInstance().unlock(id_0);
            AppPreferences.getInstance().setKisekaeBadge(true);
            showBonusDialog(bonusList);
        }
    }

    private void showBonusDialog(List<Integer> bonusList) {
        // Status 1 selects the one-day bonus title; any other value uses the general title.
        final int local_push = AppPreferences.getInstance().getLocalPushStatus();
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_1bouns_widget, null);

        int imageRes = WidgetDataStore.getInstance().getShareImageId(bonusList.get(0));
        ImageView imageView = view.findViewById(R.id.ImageStamp01);
        imageView.setImageResource(imageRes);

        final ContentDialog dialog = new ContentDialog(this);
        dialog.setContent(view);

        TextView title = view.findViewById(R.id.TextBonusTitle);
        int titleRes = local_push == 1 ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title;
        title.setText(titleRes);

        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The dialog's gacha button goes through useStarOrGacha, so it may show the first-use or
        // not-enough-stars dialog instead of opening the gacha.
        view.findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useStarOrGacha();
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Logged after the dialog is shown, using the status read when it was built.
        LocalPushHelper.logDialogPush(local_push);
    }

    @SuppressLint("InflateParams")
    private void showGachaFirstDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_gacha_first, null);

        final ContentDialog dialog = new ContentDialog(this);
        dialog.setContent(view);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                vibrate();
            }
        });
    }

    /**
     * Shared by both install prompts; only the layout differs, and the dialog can be closed only
     * with its buttons.
     */
    private void showInstallDialog(final String packageName, int layoutRes) {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(layoutRes, null);

        final ContentDialog dialog = new ContentDialog(this);
        dialog.setContent(view);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrate();
                try {
                    // Opens the store details page for the package, adding a referrer parameter.
                    Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=battery_memo");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The dialog closes only after the store intent starts; if no activity can
                    // handle it, the exception is ignored and the dialog stays open.
                    dialog.cancel();
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    private void installMemoApp(String packageName) {
        showInstallDialog(packageName, R.layout.dialog_install_memo_agree);
    }

    private void installGameApp(String packageName) {
        showInstallDialog(packageName, R.layout.dialog_install_game_agree);
    }

    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_not_enogh_star, null);

        final ContentDialog dialog = new ContentDialog(this);
        dialog.setContent(view);
        dialog.show();

        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                vibrate();
            }
        });
    }

    /**
     * With no reward due, the normal star button is shown; otherwise the button stays disabled
     * while a rewarded ad loads, and then switches to reward mode if it loads or back to stars if
     * it fails.
     */
    private void refreshRewardButton() {
        if (!isVideoRewardDue()) {
            showGachaButtonStars();
        } else {
            showRewardDisabledButton();

            RewardedAdManager.LoadCallback callback = new RewardedAdManager.LoadCallback() {
                @Override
                public void onAdLoaded() {
                    setGachaVideoRewardButton();
                }

                @Override
                public void onAdFailed() {
                    showGachaButtonStars();
                }
            };

            // Loading is asynchronous, so the button stays in the disabled state until one of the
            // callbacks runs.
            RewardedAdManager.getInstance().load(this, callback);
        }
    }

    /**
     * Shows the star row and hides the video reward text, so a tap spends stars.
     */
    private void showGachaButtonStars() {
        ImageButton button = findViewById(R.id.ButtonGachaGame);
        button.setBackgroundResource(R.drawable.btn_gacha_game_selector);
        button.setTag(R.drawable.btn_gacha_game_selector);

        findViewById(R.id.LayoutStars).setVisibility(View.VISIBLE);
        findViewById(R.id.TextViedeoReward).setVisibility(View.GONE);
    }

    /**
     * Hides the star row and shows the video reward text; this tag makes onGachaGameClicked ignore
     * taps.
     */
    private void showRewardDisabledButton() {
        ImageButton button = findViewById(R.id.ButtonGachaGame);
        button.setBackgroundResource(R.drawable.btn_reward_disable);
        button.setTag(R.drawable.btn_reward_disable);

        findViewById(R.id.LayoutStars).setVisibility(View.GONE);
        findViewById(R.id.TextViedeoReward).setVisibility(View.VISIBLE);
    }

    /**
     * The reward-earned flag is reset before the dialog is built, so the message appears once per
     * earned reward.
     */
    private void showRewardedMessage() {
        if (RewardedAdManager.getInstance().isRewardEarned()) {
            RewardedAdManager.getInstance().clearRewardEarned();

            LayoutInflater inflater = LayoutInflater.from(this);
            final ContentDialog dialog = new ContentDialog(this);
            View contentView = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setContent(contentView);

            TextView message = contentView.findViewById(R.id.TextMessage);
            message.setText(R.string.reward_rewarded_meesage);

            Button okBtn = contentView.findViewById(R.id.ButtonPositive);
            okBtn.setText(R.string.reward_dialog_close);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    private void showStampStoreDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_stampstore_agree, null);

        final ContentDialog dialog = new ContentDialog(MainActivity.this);
        dialog.setContent(view);
        dialog.setCancelable(true);
        dialog.show();

        view.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tries the in-app store URI; if starting it throws, it falls back to the
                // web sticker page. The dialog closes either way.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("line://shop/detail/1106734"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("http://line.me/S/sticker/1106734"));
                    startActivity(intent);
                }
                dialog.cancel();
            }
        });
    }

    // ----------------------------------------------------------
    // Widget / Intent
    // ----------------------------------------------------------

    private void readWidgetIntent(Intent intent) {
        // Reads the size flag and the widget id from the intent data; with no intent or no data,
        // the id resets to 0.
        if (intent != null) {
            isBigWidget = intent.getBooleanExtra("is_big", false);
            Uri data = intent.getData();
            if (data != null) {
                // ContentUris.parseId reads the trailing numeric path segment of the data URI,
                // narrowed to int.
                widgetAppWidgetId = (int) ContentUris.parseId(data);
            } else {
                widgetAppWidgetId = 0;
            }
        } else {
            widgetAppWidgetId = 0;
        }
    }

    /**
     * Dispatches on custom action strings from shortcuts, notifications and widgets; unknown or
     * null actions are ignored.
     */
    private void handleIntentAction(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // Charge and quick gacha actions go through tryGachaGame, so with no stars left
            // nothing happens.
            if ("action_gacha_battery_charge".equals(action)) {
                tryGachaGame();
            } else if ("action_pref_battery_charge".equals(action)) {
                openPref();
            } else if ("action_upgrade_notify".equals(action)) {
                UpgradeDialogHelper.showUpgradeDialog(this);
            } else if ("action_quick_battery".equals(action)) {
                // No action
            } else if ("action_quick_gacha".equals(action) ||
                    "action_quick_gacha_badge".equals(action)) {
                tryGachaGame();
            } else if ("action_quick_alarm".equals(action)) {
                openAlarm();
            } else if ("action_quick_calc".equals(action)) {
                openCalculator();
            } else if ("action_quick_memo".equals(action)) {
                openMemoApp();
            } else if ("action_local_push_bouns".equals(action)) {
                applyBonusFromLocalPush();
            }
        }
    }

    // ----------------------------------------------------------
    // Version / Permission
    // ----------------------------------------------------------

    private void syncAppVersion() {
        // Stores the current version code only when it differs from the one saved.
        int lastVersion = AppPreferences.getInstance().getLastVersionCode();
        int nowVersion = ActionHelper.getVersionCode(getApplicationContext());

        if (lastVersion != nowVersion) {
            AppPreferences.getInstance().setLastVersionCode(nowVersion);
        }
    }

    /**
     * Below API 23 writing system settings needs no runtime grant, so the check passes at once.
     */
    private boolean checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (Settings.System.canWrite(getApplicationContext())) {
            return true;
        }

        // Without the grant, this opens the system page for this package, shows a hint toast, and
        // returns false so brightness does not open; the user must tap again after granting.
        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        permissionIntent.setData(Uri.parse("package:" + getPackageName()));
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(permissionIntent);

        Toast.makeText(MainActivity.this, R.string.permission_request, Toast.LENGTH_LONG).show();
        return false;
    }

    // ----------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        // Without policy agreement the policy screen opens and this activity finishes; finishing
        // inside onCreate skips onResume, so its view code never runs with null views.
        if (AppPreferences.getInstance().isAgreedPolicy()) {
            initViews();
            ReviewPrompt.onAppLaunch(this);
            initServices();
            // Runs after initViews, because several actions touch views; button tags are not set
            // yet, so a gacha action here takes the star path.
            handleIntentAction(getIntent());
            syncAppVersion();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            TimerAlarmHelper.startTimer(this);
        } else {
            startActivity(new Intent(getApplicationContext(), PolicyActivity.class));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The action is handled first, then the widget data is read; the flag then stops onResume
        // from rereading the old launch intent.
        handleIntentAction(intent);
        readWidgetIntent(intent);
        newIntentReceived = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Widget data is read from the launch intent only until a new intent has arrived.
        if (!newIntentReceived) {
            readWidgetIntent(getIntent());
        }

        // A new character row is chosen on every resume; this must come before refreshBattery,
        // which calls updateKittyImage.
        kittyIndex = ActionHelper.randomIndex(charImages.length, -1);
        // Star recovery runs before refreshRewardButton so the reward check sees the refilled star
        // count.
        refreshStarState();
        refreshBattery();
        // Registered after the direct refresh, so the screen is already filled in before the first
        // broadcast arrives.
        registerBatteryReceiver();
        refreshRewardButton();
        // Shows the one-time confirmation if a reward was earned while the ad was on screen.
        showRewardedMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts stop while the screen is not in
        // front.
        unregisterBatteryReceiver();
    }

    // ----------------------------------------------------------
    // Click Handler
    // ----------------------------------------------------------

    private class TaskRunner implements View.OnClickListener {
        /**
         * Every branch vibrates before acting; unknown ids do nothing.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.ButtonMemo) {
                vibrate();
                openMemoApp();
            } else if (id == R.id.ButtonGame) {
                vibrate();
                openGameApp();
            } else if (id == R.id.ButtonVolume) {
                vibrate();
                openVolume();
            } else if (id == R.id.ButtonBrightness) {
                vibrate();
                // When permission is missing, checkWriteSettingsPermission has already opened the
                // settings page, so the brightness screen is skipped.
                if (!checkWriteSettingsPermission()) {
                    return;
                }
                openBrightness();
            } else if (id == R.id.ButtonLine) {
                vibrate();
                openLine();
            } else if (id == R.id.ButtonNetwork) {
                vibrate();
                openNetwork();
            } else if (id == R.id.ButtonApp) {
                vibrate();
                openAppList();
            } else if (id == R.id.ButtonSetWgt) {
                vibrate();
                openWidgetDesign();
            } else if (id == R.id.ButtonPref) {
                vibrate();
                openPref();
            } else if (id == R.id.ButtonInfo) {
                vibrate();
                openInfo();
            } else if (id == R.id.ButtonGachaGame) {
                vibrate();
                onGachaGameClicked();
            } else if (id == R.id.ButtonAlarm) {
                vibrate();
                openAlarm();
            } else if (id == R.id.ButtonCalc) {
                vibrate();
                openCalculator();
            } else if (id == R.id.LayoutUserData) {
                vibrate();
                openPolicy();
            }
        }
    }
}
