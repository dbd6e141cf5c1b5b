/*
 * Wraps the system AlarmManager to cancel and set one-shot alarms, choosing the setter call by API
 * level. canScheduleAlarms gates scheduling. On Android 12 and 13 it asks the system whether exact
 * alarms are allowed, and when they are not, schedule sets nothing at all.
 */
package org.garvivo.android.keigocatbattery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    public static boolean canScheduleAlarms(AlarmManager alarmManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14.0 以上
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12.0 から Android 13
            // Android 12.0 から SCHEDULE_EXACT_ALARMが利用可能
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    public void cancel(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }

    /**
     * On Android 14 and later, an inexact set is used, so delivery may be deferred. From Android 6
     * to 13, the exact variant that also fires in idle mode is used, and older versions use
     * setExact.
     */
    public void schedule(int type, long triggerAtMillis, PendingIntent pendingIntent) {
        if (canScheduleAlarms(alarmManager)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                alarmManager.set(type, triggerAtMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
            } else {
                alarmManager.setExact(type, triggerAtMillis, pendingIntent);
            }
        }
    }
}
