/*
 * Creates the app's single notification channel and builds the bonus notification, a custom
 * RemoteViews layout with a title, a message and four images that opens MainActivity with a given
 * action. init should run before any notification is posted on Android O and later, where a
 * notification needs its channel to exist. newBuilder is also used for the battery notification,
 * so both notifications share one channel and one small icon.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.List;

/**
 * The app's notification channel and the bonus notification.
 */
public class BonusLogger {
    static final String CHANNEL_ID = "keigocatbattery";
    static final int BONUS_NOTIFICATION_ID = 2;

    private static final int[] imageViewIds = {
            R.id.ImageBonus1, R.id.ImageBonus2, R.id.ImageBonus3, R.id.ImageBonus4
    };

    public static void init(Context context) {
        // Channels only exist from Android O, so older devices skip this step and newBuilder uses
        // the builder without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * A builder on the app's channel, shared with the battery notification.
     */
    static Notification.Builder newBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.icon);
        }
        return new Notification.Builder(context).setSmallIcon(R.drawable.icon);
    }

    /**
     * Opens MainActivity with action; shows the title, the text and the four design images.
     */
    public static void sendNotification(Context context, String action, int titleId, int textId, List<Integer> imageIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_bonus);
        views.setTextViewText(R.id.TextTitle, context.getString(titleId));
        views.setTextViewText(R.id.TextMessage, context.getString(textId));
        // imageIds needs at least as many entries as imageViewIds, which is four; a shorter list
        // throws IndexOutOfBoundsException, and any extra entries are ignored.
        for (int i = 0; i < imageViewIds.length; i++) {
            views.setImageViewResource(imageViewIds[i], imageIds.get(i));
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        // Intents that differ only in action do not match, so each action gets its own
        // PendingIntent even though the request code is always 0; a second bonus with the same
        // action updates the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = newBuilder(context)
                .setContentTitle(context.getString(titleId))
                .setContentText(context.getString(textId))
                .setContent(views)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The fixed id 2 makes a new bonus replace the one still shown, and keeps it apart from
        // the battery notification's id 1.
        context.getSystemService(NotificationManager.class).notify(BONUS_NOTIFICATION_ID, notification);
    }
}
