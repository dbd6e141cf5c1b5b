/*
 * Sets up the process: keeps the Application in a static field, initialises preferences before the
 * analytics, bonus logging, widget data and ads helpers, records the first local-push start time,
 * schedules the alarms and timer, and hooks up the app-open ad manager. onTerminate releases
 * AdsManager.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Application;

public class ArtsApplication extends Application {
    private static ArtsApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        final AppPreferences pstore = AppPreferences.getInstance();
        pstore.initialize(this.getApplicationContext());

        AnalyticsLogger.getInstance().init(this.getApplicationContext());
        BonusLogger.init(this.getApplicationContext());
        WidgetDataStore.getInstance().loadItems();
        AdsManager.getInstance().init(this.getApplicationContext());

        // Zero means no time has been stored yet, so only the first launch's time is kept.
        if (pstore.getLocalPushStartTime() == 0) {
            long startTime = System.currentTimeMillis();
            pstore.setLocalPushStartTime(startTime);
        }
        LocalPushHelper.resetBonusAlarm(this.getApplicationContext());
        TimerAlarmHelper.startTimer(this.getApplicationContext());

        ArtsOpenAdManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AdsManager.getInstance().release();
    }
}
