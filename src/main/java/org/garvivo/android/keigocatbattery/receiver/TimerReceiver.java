package org.garvivo.android.keigocatbattery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.keigocatbattery.TimerAlarmHelper;

/**
 * The 5-minute alarm: reads the battery once more and sets the next alarm.
 */
public class TimerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // All the work, reading the battery and setting the next alarm, is done by resetTimer.
        TimerAlarmHelper.resetTimer(context);
    }
}
