/*
 * Walks through a first launch on Robolectric and records each screen it reaches. show prints the
 * view tree, indented by depth, and draws the decor view into a PNG under target/screens; native
 * graphics mode makes that drawing come out as real pixels. start posts a battery broadcast,
 * launches the launcher intent, and goes through the policy screen whenever the first activity
 * finishes at once.
 */
package org.garvivo.android.keigocatbattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric as a first-time user would: the launcher intent, the policy screen,
 * agree, the main screen. Prints what each screen shows and saves a screenshot of it in
 * target/screens. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private static void print(View view, String indent) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with a real id get a name; a view without one has an id of -1, and gets an
        // empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String shown = "";
        if (view instanceof TextView) {
            shown = "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric's shadow records the resource a drawable was made from; 0 means that it
            // is not known, and the line then prints only "image".
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            shown = resId > 0 ? "image " + view.getResources().getResourceEntryName(resId) : "image";
        }
        // Views with neither an id nor shown content are left out, but their children are still
        // walked.
        if (!id.isEmpty() || !shown.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the size of the laid-out decor view, which the qualifiers set to 360 ×
        // 640 dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run, so the file can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's battery, as the system reports it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Host.launch(launch);
        // A main screen that finishes at once has sent the user to the policy screen; after the
        // policy is agreed, the next activity is the main screen.
        if (main.isFinishing()) {
            Activity policy = Host.launchNext();
            show("policy", policy);
            policy.findViewById(R.id.ButtonAgree).performClick();
            main = Host.launchNext();
        }
        show("main", main);
    }
}
