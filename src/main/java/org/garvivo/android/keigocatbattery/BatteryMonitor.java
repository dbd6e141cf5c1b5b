/*
 * Reads battery level and status from ACTION_BATTERY_CHANGED broadcasts into the static fields of
 * BatteryState, then pushes that change outward. register attaches ONE_SHOT_RECEIVER to the
 * application context; its first battery broadcast runs onBatteryChanged and then unregisters it,
 * so one register call yields one update. onBatteryChanged stores the new state first, then sends
 * an explicit update broadcast to each widget provider that has widgets, and finally hands off to
 * StartupInitializer.onBatteryChanged.
 */
package org.garvivo.android.keigocatbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public class BatteryMonitor {

    /**
     * Unregisters itself from the application context because register attaches it there;
     * unregistering from another context would not find the registration.
     */
    private static final BroadcastReceiver ONE_SHOT_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                onBatteryChanged(context, intent);
                context.getApplicationContext().unregisterReceiver(this);
            }
        }
    };

    /**
     * Keeps listening after each update; nothing registers it.
     */
    private static final BroadcastReceiver BATTERY_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                onBatteryChanged(context, intent);
            }
        }
    };

    public static void register(Context context) {
        IntentFilter intentBatteryFilter = new IntentFilter();
        intentBatteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        Context appContext = context.getApplicationContext();
        // From API 33 the flag form is available; RECEIVER_NOT_EXPORTED stops other apps from
        // sending to this receiver while system battery broadcasts still arrive.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            appContext.registerReceiver(ONE_SHOT_RECEIVER, intentBatteryFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(ONE_SHOT_RECEIVER, intentBatteryFilter);
        }
    }

    /**
     * A null or empty id array both count as no widgets placed.
     */
    private static boolean hasPesoWidget2(Context context) {
        int[] widgetIds = PesoWidgetProvider2.getWidgetIds(context);
        return widgetIds != null && widgetIds.length > 0;
    }

    private static boolean hasPesoWidget(Context context) {
        int[] widgetIds = PesoWidgetProvider.getWidgetIds(context);
        return widgetIds != null && widgetIds.length > 0;
    }

    /**
     * The changed result of updateBatteryState is ignored, so widgets and the notification are
     * refreshed even when level and status are unchanged.
     */
    public static void onBatteryChanged(Context context, Intent intent) {
        updateBatteryState(intent);

        sendWidgetUpdateBroadcasts(context);
        updateNotification(context);
    }

    /**
     * Level is clamped to 0..100 and a missing extra reads as 0, so 150 stores 100 and -1 stores
     * 0. Returns true if level or status differed from the stored value; a null intent returns
     * false and leaves BatteryState as it was.
     */
    public static boolean updateBatteryState(Intent intent) {
        if (intent == null) {
            return false;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

        if (level < 0) {
            level = 0;
        } else if (level > 100) {
            level = 100;
        }

        boolean changed = false;

        if (BatteryState.level != level) {
            BatteryState.level = level;
            changed = true;
        }

        if (BatteryState.status != status) {
            BatteryState.status = status;
            changed = true;
        }
        return changed;
    }

    public static void updateNotification(Context context) {
        StartupInitializer.onBatteryChanged(context);
    }

    /**
     * Each provider is addressed by class with the custom BATTERY_CHANGED action, and is sent a
     * broadcast only when it has at least one widget id.
     */
    public static void sendWidgetUpdateBroadcasts(Context context) {
        if (hasPesoWidget2(context)) {
            Intent updateIntent = new Intent(context, PesoWidgetProvider2.class);
            updateIntent.setAction("org.garvivo.android.keigocatbattery.action.BATTERY_CHANGED");
            context.sendBroadcast(updateIntent);
        }

        if (hasPesoWidget(context)) {
            Intent updateIntent = new Intent(context, PesoWidgetProvider.class);
            updateIntent.setAction("org.garvivo.android.keigocatbattery.action.BATTERY_CHANGED");
            context.sendBroadcast(updateIntent);
        }
    }

}
