package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.AlarmClock;

import java.util.Locale;

/**
 * Small static helpers shared by the screens.
 */
public class ActionHelper {

    /**
     * colorRes must be a color resource id, not a color value, because getColor looks it up in the
     * resources.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * Returns 0 if the package info cannot be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * An index from 0 to count - 1 other than exclude; -1 excludes none.
     */
    public static int randomIndex(int count, int exclude) {
        if (exclude < 0 || exclude >= count) {
            // Without a valid exclude, every index from 0 to count - 1 is equally likely.
            return (int) (Math.random() * count);
        }
        // Draws among the other count - 1 indexes and skips over exclude.
        int index = (int) (Math.random() * (count - 1));
        // With count 4 and exclude 1, index is 0 to 2 and maps to 0, 2 or 3, each equally likely.
        return index >= exclude ? index + 1 : index;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent is null when the package is missing or has no launcher activity, and then nothing
     * happens.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // The context may not be an activity, and starting an activity from outside one needs
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isJapanese() {
        // Only the language is compared, so Japanese with any region counts.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /**
     * Opens the clock app's alarm list; a device without one ignores the tap.
     */
    public static void launchAlarm(Activity activity) {
        try {
            activity.startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static String getReferrer(Context context) {
        return AppPreferences.getInstance().getInstallReferrer();
    }
}
