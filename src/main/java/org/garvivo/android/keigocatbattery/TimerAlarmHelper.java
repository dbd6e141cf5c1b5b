/*
 * Runs a five-minute cycle. startTimer and resetTimer both cancel any pending timer alarm,
 * register BatteryMonitor and set an alarm five minutes ahead, whose broadcast goes to
 * TimerReceiver. Because createTimerIntent always builds the same PendingIntent, setting the alarm
 * again replaces the earlier one. The alarm fires once, so the cycle goes on only when
 * scheduleTimerAlarm is called again.
 */
package org.garvivo.android.keigocatbattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.keigocatbattery.receiver.TimerReceiver;

public class TimerAlarmHelper {
    public static void cancelTimer(Context context) {
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.cancel(createTimerIntent(context));
    }

    public static PendingIntent createTimerIntent(Context context) {
        Intent intent = new Intent(context, TimerReceiver.class);
        intent.setAction("org.garvivo.android.keigocatbattery.alarm.FIVE_MINUTES_TIMER");
        intent.setPackage(context.getPackageName());
        // Request code 0 plus a fixed action and component make this intent match the one that
        // cancelTimer cancels.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
    }

    // 5分タイマーを開始する
    public static void startTimer(Context context) {
        cancelTimer(context);
        BatteryMonitor.register(context);
        scheduleTimerAlarm(context);
    }

    // 5分タイマーを再開する
    public static void resetTimer(Context context) {
        cancelTimer(context);
        BatteryMonitor.register(context);
        scheduleTimerAlarm(context);
    }

    // 5分タイマーをセットする
    public static void scheduleTimerAlarm(Context context) {
        // 1000 × 60 × 5 gives 300,000 ms. Nothing is set when AlarmScheduler.canScheduleAlarms
        // returns false.
        long triggerAtMillis = System.currentTimeMillis() + 1000L * 60L * 5L; // 5分
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.schedule(AlarmManager.RTC_WAKEUP, triggerAtMillis, createTimerIntent(context));
    }
}
