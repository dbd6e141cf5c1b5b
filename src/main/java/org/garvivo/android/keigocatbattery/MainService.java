/*
 * Runs as a started service that listens for battery-change broadcasts and passes changes to
 * BatteryUpdater, which updates the widget and the notification. onCreate resets the
 * first-broadcast flag, publishes the instance for getInstance and registers the receiver.
 * onDestroy unregisters it and then calls ServiceCleaner.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MainService extends Service {

    private static boolean initialized;
    private static MainService instance;
    
    /**
     * The same receiver object must be passed to unregisterReceiver, so it is kept in a field.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The first broadcast always triggers an update; later ones only when handleIntent reports a change
                if(!initialized) {
                    initialized = true;
                    BatteryUpdater.handleIntent(intent);
                } else {
                    if(!BatteryUpdater.handleIntent(intent)) {
                        return;
                    }
                }
                
                BatteryUpdater.updateWidget(context);
                BatteryUpdater.updateNotification(context);
            }
        }
    };
    
    public static MainService getInstance() {
        return instance;
    }

    private void registerBatteryReceiver() {
        IntentFilter batteryChangedFilter = new IntentFilter();
        batteryChangedFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
        // current battery state right away.
        this.registerReceiver(batteryReceiver, batteryChangedFilter);
    }

    private void unregisterBatteryReceiver() {
        this.unregisterReceiver(batteryReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Reset on each creation so the first broadcast always refreshes the displays, even when
        // handleIntent would report no change.
        initialized = false;
        
        instance = this;
        
        registerBatteryReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Unregistering first keeps broadcasts from triggering updates after cleanup.
        unregisterBatteryReceiver();
        
        ServiceCleaner.cleanUp(this.getApplicationContext(), this);
    }
}
