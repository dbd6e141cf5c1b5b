/*
 * Lists the installed non-system apps other than this one, with icon, label and sizes, and lets
 * the user sort them by size or by name. The user can tick rows and send them to the system
 * uninstall screen, or tap a row to open its settings page. Loading goes through
 * ThreadDispatcher.runConditional: shouldRun calls loadApps, which posts progress to loadingText
 * through postToMain, and onConditionMet moves the result into the adapter. The stopped flag links
 * onStop, which ends a running load, and onResume, which reloads only when it is set. A receiver
 * registered in onCreate and unregistered in onDestroy drops the row of a removed package.
 */
package org.garvivo.android.keigocatbattery;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the displayed AppEntry list. It is created in initViews, so onCreate must call
     * initViews before startLoading.
     */
    private AppListAdapter adapter = null;
    private ListView listView = null;
    private PackageRemovedReceiver removeReceiver = null;
    private TextView loadingText = null;
    private TextView sortText = null;
    /**
     * onStop sets this and each new load clears it. loadApps reads it after every entry, and
     * refresh uses it to decide whether to reload.
     */
    private boolean stopped = false;
    /**
     * applySort and updateSortLabel treat any value other than 1 as name order. ButtonSort flips
     * it between 1 and 2.
     */
    private int sortMode = 1; // 1:code, 2:name

    /**
     * Formats a byte count as KB, MB or GB with one decimal place.
     *
     * @param bytes size in bytes
     * @return formatted size
     */
    private static String formatSize(long bytes) {
        // Each unit is 1024 of the one below, and the largest unit whose value is at least 1 wins.
        // For example, 1572864 bytes gives kb 1536, mb 1.5 and gb about 0.0015, so the MB branch
        // returns "1.5MB". 0 bytes falls through to "0.0KB".
        float kb = bytes / 1024.0f;
        float mb = kb / 1024.0f;
        float gb = mb / 1024.0f;

        String result;
        if (gb >= 1.0f) {
            // BigDecimal rounds half up to one decimal, and floatValue turns the result back into
            // a float, so the text follows Float printing; a whole value shows as 2.0GB.
            result = new BigDecimal(gb).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "GB";
        } else if (mb >= 1.0f) {
            result = new BigDecimal(mb).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "MB";
        } else {
            result = new BigDecimal(kb).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "KB";
        }

        return result;
    }

    /**
     * Makes two passes over the same app list: the first only counts the apps that pass the
     * filters so the second can report a percentage. Returns null when it sees stopped set after
     * adding an entry, and startLoading treats that as a cancelled load.
     */
    private List<AppEntry> loadApps() {
        List<AppEntry> list = new ArrayList<>();
        PackageManager pm = this.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // The count uses the same two filters as the second loop, so by the time that loop
        // divides, denominator is at least 1.
        int denominator = 0;
        String selfPackage = this.getApplicationContext().getPackageName();
        for (ApplicationInfo info : apps) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                continue;
            if (TextUtils.equals(info.packageName, selfPackage)) {
                continue;
            }
            denominator++;
        }

        int n = 0;
        AppEntry entry;
        for (ApplicationInfo info : apps) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                continue;
            if (TextUtils.equals(info.packageName, selfPackage)) {
                continue;
            }

            // On O and later, code size is the length of the public APK file and cache size stays
            // 0. getView hides the cache text on the same versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    File f = new File(info.publicSourceDir);
                    entry = new AppEntry(info.loadLabel(pm).toString(), info.loadIcon(pm),
                            info.packageName, 0, f.length());
                } catch (NullPointerException e) {
                    entry = new AppEntry(info.loadLabel(pm).toString(), info.loadIcon(pm),
                            info.packageName, 0, 0);
                }
            } else {
                // Before O, sizes come from a PackageStats query. A null result from a failed
                // query lists the app with zero sizes.
                PackageStats stats = fetchPackageStats(pm, info.packageName);
                if (stats == null) {
                    entry = new AppEntry(info.loadLabel(pm).toString(), info.loadIcon(pm),
                            info.packageName, 0, 0);
                } else {
                    entry = new AppEntry(info.loadLabel(pm).toString(), info.loadIcon(pm),
                            info.packageName, stats.cacheSize, stats.codeSize);
                }
            }

            list.add(entry);

            n++;
            // Integer percentage. For example, the third of 8 apps gives 3*100/8 = 37, shown as
            // "Loading 37%". It is copied into a final local because the Runnable runs later on
            // the main thread.
            final int progress = n * 100 / denominator;
            ThreadDispatcher.postToMain(new Runnable() {
                @Override
                public void run() {
                    loadingText.setText("Loading " + progress + "%");
                }
            });

            // The check comes after the add, so a stop ends the load after at most one more entry.
            // The null result tells startLoading to keep the list it already shows.
            if (this.stopped) {
                list = null;
                break;
            }
        }

        return list;
    }

    /**
     * Calls getPackageSizeInfo by reflection with a StatsObserver, then blocks on a one-count
     * latch until the observer's callback counts it down. Returns the observer's stats, which stay
     * null when the callback reports failure. Any exception is printed and gives null.
     */
    private static PackageStats fetchPackageStats(PackageManager pm, String pkgName) {
        try {
            CountDownLatch latch = new CountDownLatch(1);
            StatsObserver observer = new StatsObserver(latch);

            Class clazz = pm.getClass();
            java.lang.reflect.Method method = clazz.getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            method.invoke(pm, pkgName, observer);
            latch.await();

            return observer.stats;
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void startLoading() {
        ThreadDispatcher.runConditional(new ThreadDispatcher.ConditionalTask() {
            private List<AppEntry> list;

            @Override
            public boolean shouldRun() {
                // Clearing the flag first lets a reload after onStop run to the end instead of
                // stopping after its first entry.
                stopped = false;
                list = loadApps();
                // A cancelled load leaves the current list untouched and skips onConditionMet.
                if (list == null)
                    return false;

                return true;
            }

            @Override
            public void onConditionMet() {
                // The adapter's list changes only on the UI thread, where the ListView reads it.
                adapter.clearItems();
                adapter.addItems(list);
                // Sorting after the add keeps the chosen sortMode across reloads.
                applySort();

                // Turns the loading screen back into the list screen, the reverse of what
                // ButtonReload sets.
                findViewById(R.id.TextLoading).setVisibility(View.GONE);
                findViewById(R.id.LayoutSort).setVisibility(View.VISIBLE);
                findViewById(R.id.LayoutBottom).setVisibility(View.VISIBLE);
                findViewById(R.id.LayoutRoot).setBackgroundResource(R.drawable.bg_app);

                listView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetInvalidated();
                updateSortLabel();
            }
        });
    }

    /**
     * Must run before startLoading, because the loading task and its progress updates use adapter,
     * listView and loadingText.
     */
    private void initViews() {
        setContentView(R.layout.activity_app);

        this.loadingText = this.findViewById(R.id.TextLoading);
        this.sortText = this.findViewById(R.id.TextSort);
        this.listView = this.findViewById(R.id.ListApp);
        this.adapter = new AppListAdapter(this.getApplicationContext());
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.ButtonReload).setOnClickListener(this);
        findViewById(R.id.ButtonDelete).setOnClickListener(this);
        findViewById(R.id.ButtonSort).setOnClickListener(this);
    }

    private void applySort() {
        if (sortMode == 1) {
            adapter.sortByCodeSize();
        } else {
            adapter.sortByName();
        }
    }

    private void updateSortLabel() {
        if (sortMode == 1) {
            sortText.setText(R.string.sort_size);
        } else {
            sortText.setText(R.string.sort_name);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Vibrates here for every click, and again inside each matching branch.
        vibrate();

        if (id == R.id.ButtonReload) {
            vibrate();

            findViewById(R.id.TextLoading).setVisibility(View.VISIBLE);
            findViewById(R.id.LayoutSort).setVisibility(View.GONE);
            findViewById(R.id.LayoutBottom).setVisibility(View.GONE);
            findViewById(R.id.LayoutRoot).setBackgroundColor(Color.WHITE);

            listView.setVisibility(View.GONE);
            loadingText.setText("Loading 0%");
            startLoading();
        } else if (id == R.id.ButtonDelete) {
            vibrate();

            List<AppEntry> list = adapter.getItems();
            AppEntry entry;
            // Walks the rows from last to first and starts one ACTION_DELETE activity for each
            // ticked entry. The list itself is not changed here; rows leave through
            // PackageRemovedReceiver once a package is actually removed.
            for (int i = list.size() - 1; i >= 0; i--) {
                entry = list.get(i);
                if (entry.selected) {
                    Uri uri = Uri.fromParts("package", entry.packageName, null);
                    Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.ButtonSort) {
            vibrate();

            if (sortMode == 1) {
                sortMode = 2;
            } else {
                sortMode = 1;
            }
            applySort();
            updateSortLabel();
            // Sorting changes order in place, so the adapter is told to redraw every row.
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.removeReceiver = new PackageRemovedReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // ACTION_PACKAGE_REMOVED carries the package as a package: URI, so the filter needs this
        // scheme to match it.
        filter.addDataScheme("package");
        registerReceiver(this.removeReceiver, filter);
        initViews();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.removeReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        vibrate();

        // getView sets each row view's tag to its package name.
        String pkgName = (String) (view.getTag());
        Uri uri = Uri.parse("package:" + pkgName);
        Intent intent = null;
        // Tries the app details settings screen first. If no activity handles it, the uninstall
        // screen is tried, and a failure there is ignored.
        try {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent = new Intent(Intent.ACTION_DELETE, uri);
                startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when onStop has set stopped, so a plain pause and resume keeps the current
        // list.
        refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;
    }

    /**
     * Orders by label, ignoring case, by comparing lowercase copies. Labels that are exactly equal
     * return 0 at once.
     */
    private class NameComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry appEntry, AppEntry t1) {
            if (TextUtils.equals(appEntry.label, t1.label)) {
                return 0;
            }
            return appEntry.label.toLowerCase().compareTo(t1.label.toLowerCase());
        }
    }

    /**
     * Sorts in descending order: it returns 1 when the right entry is larger, so the biggest apps
     * come first.
     */
    private class CodeSizeComparator implements Comparator<AppEntry> {
        @Override
        public int compare(AppEntry appEntry, AppEntry t1) {
            long left = appEntry.codeSize;
            long right = t1.codeSize;
            if (left == right) {
                return 0;
            } else if (right > left) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    private void refresh() {
        if (stopped) {
            startLoading();
        }
    }

    /**
     * One row. selected is set by the row's checkbox and read by ButtonDelete.
     */
    private static class AppEntry {
        public String label;
        public Drawable icon;
        public String packageName;
        public long cacheSize;
        public long codeSize;
        public boolean selected;

        public AppEntry(String label, Drawable icon, String packageName, long cacheSize, long codeSize) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
            this.cacheSize = cacheSize;
            this.codeSize = codeSize;
            this.selected = false;
        }
    }

    /**
     * Binder callback for getPackageSizeInfo. It keeps the stats only when the query succeeded,
     * but counts the latch down either way so fetchPackageStats always stops waiting.
     */
    static class StatsObserver extends IPackageStatsObserver.Stub {
        private CountDownLatch latch = null;
        PackageStats stats;

        public StatsObserver(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            if (succeeded) {
                this.stats = pStats;
            }
            this.latch.countDown();
        }
    }

    private class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // Takes the package name from the package: URI and ignores broadcasts where it is
                // empty.
                String packageRemoved = intent.getData().getSchemeSpecificPart();

                if (TextUtils.isEmpty(packageRemoved))
                    return;

                // shouldRun always returns true, so the removal runs in onConditionMet, the same
                // place startLoading changes the list.
                ThreadDispatcher.runConditional(new ThreadDispatcher.ConditionalTask() {
                    @Override
                    public boolean shouldRun() {
                        return true;
                    }

                    @Override
                    public void onConditionMet() {
                        adapter.removeByPackage(packageRemoved);
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }
        }
    }

    private class AppListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AppEntry> items;

        public AppListAdapter(Context context) {
            this.items = new ArrayList<AppEntry>();
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItems(List<AppEntry> list) {
            this.items.addAll(list);
        }

        public void clearItems() {
            this.items.clear();
        }

        public List<AppEntry> getItems() {
            return this.items;
        }

        /**
         * Removes only the first entry with a matching package. The break leaves the loop right
         * after the removal, so it never indexes past the shortened list with the old size.
         */
        public void removeByPackage(String pkgName) {
            int num = this.items.size();
            for (int i = 0; i < num; i++) {
                AppEntry entry = items.get(i);
                if (TextUtils.equals(entry.packageName, pkgName)) {
                    this.items.remove(i);
                    break;
                }
            }
        }

        public void sortByName() {
            Collections.sort(this.items, new NameComparator());
        }

        public void sortByCodeSize() {
            Collections.sort(this.items, new CodeSizeComparator());
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position is used as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            // The cache text is hidden only when a view is first inflated. Recycled views come
            // from here, so they already have it hidden.
            if (v == null) {
                v = inflater.inflate(R.layout.app_list_at, null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.findViewById(R.id.TextCacheSize).setVisibility(View.INVISIBLE);
                }
            }

            ImageView imageView = v.findViewById(R.id.ImageIcon);
            TextView appTextView = v.findViewById(R.id.TextApp);
            TextView cacheSizeTextView = v.findViewById(R.id.TextCacheSize);
            TextView codeSizeTextView = v.findViewById(R.id.TextCodeSize);
            CheckBox checkBox = v.findViewById(R.id.CheckDelete);
            final AppEntry entry = (AppEntry) getItem(i);

            if (entry != null) {
                imageView.setImageDrawable(entry.icon);
                appTextView.setText(entry.label);
                v.setTag(entry.packageName);
                codeSizeTextView.setText(getString(R.string.app_size) + "：" +
                        formatSize(entry.codeSize));
                cacheSizeTextView.setText(getString(R.string.app_cache) + "：" +
                        formatSize(entry.cacheSize));
                checkBox.setChecked(entry.selected);
            }

            // The listener is set again on every bind, so a recycled checkbox writes to the entry
            // of its current row.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    entry.selected = checkBox.isChecked();
                }
            });

            return v;
        }
    }
}
