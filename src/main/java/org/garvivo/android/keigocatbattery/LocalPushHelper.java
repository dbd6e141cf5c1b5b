/*
 * Drives escalating reminder notifications and a daily bonus alarm. scheduleNextLocalPush reads a
 * stage counter from AppPreferences and advances it once enough days have passed since the last
 * launch. sendLocalPush then picks four locked widget items, stores their indexes as a comma
 * string and posts a notification with their images. A 24-hour alarm whose broadcast goes to
 * LocalPushAlarmReceiver is then re-armed. Cancel and schedule both rebuild the same
 * PendingIntent, so they act on one shared alarm, and loadBonusList reads the stored indexes back.
 */
package org.garvivo.android.keigocatbattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.keigocatbattery.receiver.LocalPushAlarmReceiver;

public class LocalPushHelper {
    /**
     * Cancels the pending bonus alarm; scheduleBonusReset sets it again.
     */
    public static void cancelBonusAlarm(Context context) {
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.cancel(createBonusIntent(context));
    }

    /**
     * Parses the string written by saveBonusList and returns exactly four integers. It returns
     * null when the string does not split into four parts or when any part is not a number. For
     * example, "3,7,12,20" gives [3, 7, 12, 20], while "3,7" gives null.
     */
    public static List<Integer> loadBonusList() {
        String s = AppPreferences.getInstance().getBonusWidget();
        List<Integer> bonusList = new ArrayList<Integer>();
        String [] tmpStrings = s.split(",");

        if(tmpStrings.length == 4) {
            int i;
            int tmpBonusId = 0;
            for(i = 0; i < 4; i++) {
                try {
                    tmpBonusId = Integer.parseInt(tmpStrings[i]);
                } catch(NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
                bonusList.add(Integer.valueOf(tmpBonusId));
            }
            return bonusList;
        }
        return null;
    }

    /**
     * Request code 0, a fixed action and an explicit component make every call match the same
     * PendingIntent. With FLAG_UPDATE_CURRENT that intent is reused, so cancelling it removes the
     * alarm that scheduleBonusReset set.
     */
    public static PendingIntent createBonusIntent(Context context) {
        Intent intent = new Intent(context, LocalPushAlarmReceiver.class);
        intent.setAction("org.garvivo.android.keigocatbattery.alarm.BOUNS_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Compares wall-clock time with the last launch, and Math.abs treats a clock moved backwards
     * the same as one moved forwards. The 24L forces long arithmetic: 28 days is 2,419,200,000 ms,
     * which is above the int maximum.
     */
    private static boolean isDaysElapsed(int days) {
        long lastLaunchAt = AppPreferences.getInstance().getLastLaunchTime();
        return Math.abs(System.currentTimeMillis() - lastLaunchAt) >= days * 24L * 60L * 60L * 1000L;
    }

    public static void logDialogPush(int localPushCounter) {
        AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
        analyticsLogger.logView("dialog", "local_push_" + localPushCounter);
    }

    public static void logNotificationPush(int localPushCounter) {
        AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
        analyticsLogger.logView("notification", "local_push_" + localPushCounter);
    }

    /**
     * Returns quietly when pickFourLockedIndexes gives null. The caller has already stored the new
     * counter, so that stage is not tried again.
     */
    private static void sendLocalPush(Context context, int titleId, int descriptionId) {
        List<Integer> bonusIds = WidgetDataStore.getInstance().pickFourLockedIndexes();

        if(bonusIds == null) {
            return;
        }

        // Storing the chosen indexes lets loadBonusList return the same four later.
        saveBonusList(bonusIds);

        List<Integer> bonusImageIds = new ArrayList<Integer>();
        // Only the first four indexes are used, and get(3) throws if fewer come back.
        bonusImageIds.add(WidgetDataStore.getInstance().getImageId(bonusIds.get(0)));
        bonusImageIds.add(WidgetDataStore.getInstance().getImageId(bonusIds.get(1)));
        bonusImageIds.add(WidgetDataStore.getInstance().getImageId(bonusIds.get(2)));
        bonusImageIds.add(WidgetDataStore.getInstance().getImageId(bonusIds.get(3)));

        BonusLogger.sendNotification(context, "action_local_push_bouns", titleId, descriptionId, bonusImageIds);
        // The analytics label uses the counter the caller just stored, for example local_push_3.
        logNotificationPush(AppPreferences.getInstance().getLocalPushStatus());
    }

    /**
     * Cancelling first means the re-armed alarm fires a full day after this call.
     */
    public static void resetBonusAlarm(Context context) {
        cancelBonusAlarm(context);
        scheduleBonusReset(context);
    }

    public static void scheduleNextLocalPush(Context context) {
        // Clears the pending alarm so that only one bonus alarm exists once scheduleBonusReset
        // runs at the end.
        cancelBonusAlarm(context);

        // Each call checks at most one stage. A counter of 0 sends the first notice at once, and
        // 1, 3, 7 and 14 wait until 3, 7, 14 and 28 days after the last launch. From 28 the
        // threshold grows by 15, so 28 waits for 43 days, then 43 waits for 58. When the threshold
        // is not met, nothing is stored or sent.
        int localPushCounter = AppPreferences.getInstance().getLocalPushStatus();
        //0: 未通知
        //1: 1日通知済み
        //3: 3日通知済み
        //7: 7日通知済み
        //14: 14日通知済み
        //28..: 28日通知済み(以降15日ごとに加算)
        if(localPushCounter == 0) {
            //最初のログイン
            localPushCounter = 1;
            AppPreferences.getInstance().setLocalPushStatus(localPushCounter);
            sendLocalPush(context, R.string.notification_1day_title, R.string.notification_1day_text);
        } else if(localPushCounter == 1) {
            //3日たったかどうかを調べる
            if(isDaysElapsed(3)) {
                localPushCounter = 3;
                AppPreferences.getInstance().setLocalPushStatus(localPushCounter);
                sendLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if(localPushCounter == 3) {
            //7日たったかどうかを調べる
            if(isDaysElapsed(7)) {
                localPushCounter = 7;
                AppPreferences.getInstance().setLocalPushStatus(localPushCounter);
                sendLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if(localPushCounter == 7) {
            if(isDaysElapsed(14)) {
                localPushCounter = 14;
                AppPreferences.getInstance().setLocalPushStatus(localPushCounter);
                sendLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if(localPushCounter == 14) {
            if(isDaysElapsed(28)) {
                localPushCounter = 28;
                AppPreferences.getInstance().setLocalPushStatus(localPushCounter);
                sendLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else if(localPushCounter >= 28) {
            //28日から15日ごとに通知する
            if(isDaysElapsed(localPushCounter + 15)) {
                localPushCounter += 15;
                AppPreferences.getInstance().setLocalPushStatus(localPushCounter);
                sendLocalPush(context, R.string.notification_local_push_title, R.string.notification_local_push_text);
            }
        } else {
            // A counter outside the known stages, such as 2, returns here after the cancel above,
            // so no alarm is set.
            return;
        }

        // Reached for every known stage, whether or not a notice was sent, so the check repeats a
        // day later.
        scheduleBonusReset(context);
    }

    /**
     * Joins the indexes with commas and no trailing comma. For example, [3, 7, 12, 20] becomes
     * "3,7,12,20".
     */
    private static void saveBonusList(List<Integer> bonusList) {
        int listSize = bonusList.size();
        int i;
        StringBuilder stringBuilder = new StringBuilder();
        for(i = 0; i < listSize; i++) {
            stringBuilder.append(bonusList.get(i));
            if (i != listSize - 1) {
                stringBuilder.append(",");
            }
        }
        AppPreferences.getInstance().setBonusWidget(stringBuilder.toString());
    }

    public static void scheduleBonusReset(Context context) {
        // The alarm is due 86,400,000 ms (24 hours) from now in wall-clock time, and RTC_WAKEUP
        // wakes the device when it fires.
        long triggerAtMillis = System.currentTimeMillis() + 1000L * 60L * 60L * 24;
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.schedule(AlarmManager.RTC_WAKEUP, triggerAtMillis, createBonusIntent(context));
    }
}
