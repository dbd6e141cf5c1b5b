/*
 * Exercises AppActivity's app list against packages installed into the shadow PackageManager, each
 * backed by a sparse apk file of a chosen length so that sizes can be checked. The helper await
 * lets the background loader work while it runs queued main-thread tasks, until a condition holds.
 * The tests check the size and name sort orders, the uninstall and details intents, and the
 * handling of a removed app. They also check that the adapter changes only on the main thread, and
 * that a scan cut short by stopping the screen starts again on resume.
 */
package org.garvivo.android.keigocatbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

/**
 * The app list: loading, sizes, sort orders, uninstall, details and removed apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Holds the apk files and deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a user app whose apk file has the given length (a sparse file). */
    private void install(String packageName, CharSequence label, long length) throws Exception {
        String apk = folder.newFile(packageName + ".apk").getPath();
        // setLength extends the file without writing data, so a 1.5 GB apk does not use that much
        // disk.
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(length);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A nonLocalizedLabel gives the app its label directly, without any string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.publicSourceDir = apk;
        // Registers the package with Robolectric's package manager, so that the screen lists it as
        // an installed user app.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Lets the loader's thread work and runs what it hands to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Tries at most 500 times with a 10 ms sleep, about five seconds, idling the main looper
        // each time so that posts from the loader thread run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after all tries.
        assertTrue(done.getAsBoolean());
    }

    private static View row(ListView list, int position) {
        // Builds a new row view on each call, so the row shows what the adapter holds at that
        // moment.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsUserAppsAndUninstallsOrOpensThem() throws Exception {
        // 1536 bytes is 1.5 KB and 1536 KB is 1.5 MB, so banana is the larger app.
        install("org.example.apple", "apple", 1536L);
        install("org.example.banana", "Banana", 1536L * 1024);
        AppPreferences.getInstance().setAgreedPolicy(true);
        // With the policy agreed, the main screen opens at once, and its app button starts
        // AppActivity.
        Host.launch(new Intent(app, MainActivity.class)).findViewById(R.id.ButtonApp).performClick();
        AppActivity activity = Host.launchNext();
        ListView list = activity.findViewById(R.id.ListApp);
        await(() -> list.getVisibility() == View.VISIBLE);

        assertEquals(2, list.getAdapter().getCount());
        View top = row(list, 0);
        // The default order is by size, largest first, so banana comes before apple; the tag holds
        // the package name.
        assertEquals("org.example.banana", top.getTag());
        top.findViewById(R.id.CheckDelete).performClick();
        activity.findViewById(R.id.ButtonDelete).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Checking a row and pressing delete asks the system to uninstall that package through
        // ACTION_DELETE.
        assertEquals("package:org.example.banana", delete.getDataString());

        // Tapping row 1, which is apple, opens its settings details page instead.
        list.performItemClick(row(list, 1), 1, 1);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.example.apple", details.getDataString());

        // Removing banana should drop it from the list without a reload.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.banana")));
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("org.example.apple", row(list, 0).getTag());
    }

    @Test
    public void sizesAreFormattedAndSortedBySizeOrCaseInsensitiveName() throws Exception {
        // A styled label, as some apps have.
        install("org.example.a", new SpannableString("cherry"), 512L);
        // 3 × 512 MB is 1.5 GB, 1536 KB is 1.5 MB, and 512 bytes is 0.5 KB, which gives one app
        // per unit.
        install("org.example.b", "apple", 3L * 512 * 1024 * 1024);
        install("org.example.c", "Banana", 1536L * 1024);
        AppActivity activity = Host.launch(new Intent(app, AppActivity.class));
        ListView list = activity.findViewById(R.id.ListApp);
        await(() -> list.getVisibility() == View.VISIBLE);

        // In size order the largest comes first, so the order is apple, Banana, cherry.
        String[] bySize = {"apple", "Banana", "cherry"};
        String[] sizes = {"1.5GB", "1.5MB", "0.5KB"};
        for (int i = 0; i < 3; i++) {
            assertEquals(bySize[i], text(row(list, i), R.id.TextApp));
            // endsWith lets the size text carry a prefix before the formatted number.
            assertTrue(text(row(list, i), R.id.TextCodeSize).endsWith(sizes[i]));
        }
        assertEquals(app.getString(R.string.sort_size), text(activity.getWindow().getDecorView(), R.id.TextSort));

        activity.findViewById(R.id.ButtonSort).performClick();
        // In name order the list ignores case, so Banana sits between apple and cherry; an order
        // by character code would put Banana first, because capitals sort before lowercase.
        String[] byName = {"apple", "Banana", "cherry"};
        for (int i = 0; i < 3; i++) {
            assertEquals(byName[i], text(row(list, i), R.id.TextApp));
        }
        assertEquals(app.getString(R.string.sort_name), text(activity.getWindow().getDecorView(), R.id.TextSort));
    }

    /** A reload's list and a removed app reach the adapter on the main thread, where the list view reads it. */
    @Test
    public void adapterChangesOnlyOnTheMainThread() throws Exception {
        install("org.example.apple", "apple", 512L);
        AppActivity activity = Host.launch(new Intent(app, AppActivity.class));
        ListView list = activity.findViewById(R.id.ListApp);
        await(() -> list.getVisibility() == View.VISIBLE);
        // Finds the loader's HandlerThread by its name, so the test can run the worker's queue and
        // the main queue one at a time.
        Looper worker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("PesoWorkerThread"))
                .map(t -> ((HandlerThread) t).getLooper()).findFirst().get();

        install("org.example.banana", "banana", 512L);
        activity.findViewById(R.id.ButtonReload).performClick();
        // The worker has finished the new list, but the adapter still holds the old count of 1
        // until the main looper runs the post.
        shadowOf(worker).idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.apple"));
        // Delivers the broadcast straight to the registered receivers, so that the removal work
        // lands on the worker queue.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(removed)) {
            receiver.onReceive(activity, removed);
        }
        shadowOf(worker).idle();
        // The removal is handled but not yet applied; the adapter only changes once the main
        // looper runs.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.example.banana", row(list, 0).getTag());
    }

    @Test
    public void scanCutShortByStopStartsAgainOnResume() throws Exception {
        install("org.example.apple", "apple", 512L);
        ActivityController<AppActivity> controller;
        // Holding the main queue keeps the scan at its first progress post until the screen stops.
        synchronized (Looper.getMainLooper().getQueue()) {
            controller = Robolectric.buildActivity(AppActivity.class).setup();
            // Waits until the worker is BLOCKED on the held queue lock, which shows that the scan
            // has reached its first post to the main thread.
            for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().noneMatch(
                    t -> t.getName().equals("PesoWorkerThread") && t.getState() == Thread.State.BLOCKED); i++) {
                Thread.sleep(10);
            }
            // Stops the screen while the scan is still held, before the lock is released.
            controller.pause().stop();
        }
        ListView list = controller.get().findViewById(R.id.ListApp);
        // Gives the released worker time to finish, so any post it makes is queued before the main
        // looper idles.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The list stays hidden, so the cut-short scan showed no result after the stop.
        assertEquals(View.GONE, list.getVisibility());

        // Coming back to the foreground starts a new scan, which finishes and lists the app.
        controller.restart().resume();
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("org.example.apple", row(list, 0).getTag());
    }
}
