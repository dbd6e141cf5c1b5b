/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it receives.
 */
package org.garvivo.android.keigocatbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
