/*
 * Asks the launcher to pin one of two home-screen widgets. showPinDialog puts a chooser inside a
 * ContentDialog. Each choice calls requestPinWidget for its provider, clears the pin badge
 * preference, hides the given panel and closes the dialog. requestPinWidget registers a
 * PinWidgetReceiver for an app-specific action and hands requestPinAppWidget a broadcast
 * PendingIntent for that action, so the receiver shows a success toast when the system reports the
 * pin.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class ArtsPinAppWidgetUtils {
    public static boolean isPinSupported() {
        // requestPinAppWidget is available from Android O.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    private static void requestPinWidget(Context applicationContext, Class<? extends AppWidgetProvider> providerClass) {
        final AppWidgetManager appWidgetManager = applicationContext.getSystemService(AppWidgetManager.class);
        // Does nothing when the manager is missing or the launcher cannot pin. The dialog's
        // handlers still clear the badge and close in that case.
        if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName componentName = new ComponentName(applicationContext, providerClass);
            String action = applicationContext.getPackageName() + ".ACTION_PIN_APP_WIDGET";
            // The form with receiver flags exists from TIRAMISU. RECEIVER_NOT_EXPORTED stops other
            // apps from sending to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                applicationContext.registerReceiver(new PinWidgetReceiver(),
                        new IntentFilter(action),
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                applicationContext.registerReceiver(new PinWidgetReceiver(),
                        new IntentFilter(action));
            }

            // An explicit intent to PinWidgetReceiver carrying the same action. FLAG_IMMUTABLE
            // stops the system from filling in extra fields when it sends the callback.
            Intent pinIntent = new Intent(applicationContext, PinWidgetReceiver.class);
            pinIntent.setAction(action);
            appWidgetManager.requestPinAppWidget(componentName, null, PendingIntent.getBroadcast(applicationContext, 0, pinIntent, PendingIntent.FLAG_IMMUTABLE));
        }
    }

    public static void showPinDialog(final Activity activity, final View panel) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.dialog_select_pin_app_widget, null);
        final ContentDialog dialog = new ContentDialog(activity);
        dialog.setContent(content);

        content.findViewById(R.id.LayoutWidget1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPinWidget(activity.getApplicationContext(), PesoWidgetProvider.class);
                AppPreferences.getInstance().setPinAppWidgetBadge(false);
                panel.setVisibility(View.GONE);
                dialog.cancel();
            }
        });

        content.findViewById(R.id.LayoutWidget2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPinWidget(activity.getApplicationContext(), PesoWidgetProvider2.class);
                AppPreferences.getInstance().setPinAppWidgetBadge(false);
                panel.setVisibility(View.GONE);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    public static class PinWidgetReceiver extends BroadcastReceiver {
        public PinWidgetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.pin_app_widget_success, Toast.LENGTH_LONG).show();
        }
    }
}
