/*
 * Posts the ongoing battery notification, which shows the level from BatteryState and carries four
 * quick buttons. Each button, and the notification body, opens MainActivity with its own action
 * string, which MainActivity is left to act on. onBatteryChanged reposts the notification under
 * the same id each time it is called, so the notification is updated in place.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The battery notification: the level, and quick actions into MainActivity.
 */
public class StartupInitializer {
    static final int BATTERY_NOTIFICATION_ID = 1;

    /**
     * Parallel to quickActions: the button at each index opens the action at the same index, so
     * the two arrays must keep the same length and order.
     */
    private static final int[] quickButtonIds = {
            R.id.ButtonQuickGacha, R.id.ButtonQuickAlarm, R.id.ButtonQuickCalc, R.id.ButtonQuickMemo
    };
    private static final String[] quickActions = {
            "action_quick_gacha", "action_quick_alarm", "action_quick_calc", "action_quick_memo"
    };

    /**
     * Each action gets its own PendingIntent, since intents that differ in action do not match.
     */
    private static PendingIntent quickIntent(Context context, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts the notification, or updates it in place, with the level in BatteryState.
     */
    public static void onBatteryChanged(Context context) {
        // BatteryState.level fills the placeholder of R.string.battery_level; the same text serves
        // as the layout's label and as the notification title.
        String level = context.getString(R.string.battery_level, BatteryState.level);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_battery);
        views.setTextViewText(R.id.TextLevel, level);
        for (int i = 0; i < quickButtonIds.length; i++) {
            views.setOnClickPendingIntent(quickButtonIds[i], quickIntent(context, quickActions[i]));
        }

        // Built on the shared channel. Ongoing keeps the notification from being swiped away, and
        // setOnlyAlertOnce keeps repeated level updates from alerting again.
        Notification notification = BonusLogger.newBuilder(context)
                .setContentTitle(level)
                .setContent(views)
                .setContentIntent(quickIntent(context, "action_quick_battery"))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        context.getSystemService(NotificationManager.class).notify(BATTERY_NOTIFICATION_ID, notification);
    }
}
