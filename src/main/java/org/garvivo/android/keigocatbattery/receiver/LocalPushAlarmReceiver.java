/*
 * Handles the daily bonus alarm by scheduling the next local push through LocalPushHelper.
 */
package org.garvivo.android.keigocatbattery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.keigocatbattery.LocalPushHelper;

/**
 * The daily bonus alarm.
 */
public class LocalPushAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalPushHelper.scheduleNextLocalPush(context);
    }
}
