package org.garvivo.android.keigocatbattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The host's part in the tests: starts activities the way the system does.
 */
public class Host {

    /**
     * Starts the intent's activity; like the system, an activity that finishes in onCreate goes
     * no further.
     */
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The class comes from the intent's component, so only explicit intents can be
            // launched here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
            // An activity that finished in onCreate gets no further lifecycle, as on a device.
            if (!controller.get().isFinishing()) {
                // Also marks it the top resumed activity, as the system does for the foreground
                // activity.
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts the activity that the app last asked the system to start. */
    public static <T extends Activity> T launchNext() {
        // getNextStartedActivity removes the intent it returns, so each call sees the following
        // start.
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the screen behind the main screen's button, the policy agreed. */
    public static <T extends Activity> T openFromMain(int buttonId) {
        // Agrees to the policy first so the main screen shows its buttons.
        AppPreferences.getInstance().setAgreedPolicy(true);
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).findViewById(buttonId).performClick();
        return launchNext();
    }

    /** The intent that a tap on the widget with the given id sends. */
    public static Intent widgetIntent(int id) {
        // The widget id goes in as the data path's last segment.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Uri.parse("content://org.garvivo.android.keigocatbattery/" + id));
    }

    /** Runs what the main thread has due within the given time. */
    public static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** All the texts that the view and its children show, each followed by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Views that are neither text nor groups add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Whether the latest dialog is showing the given text. */
    public static boolean dialogShows(int textRes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when no dialog has been shown yet.
        return dialog != null && dialog.isShowing()
                && texts(dialog.getWindow().getDecorView()).contains(RuntimeEnvironment.getApplication().getString(textRes));
    }
}
