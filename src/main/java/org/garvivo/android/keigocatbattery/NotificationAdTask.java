/*
 * Decides on a background thread whether the download dialog should appear. The first three runs
 * only bump a launch counter. After that it fetches the notice at most once a day and otherwise
 * reuses the cached copy. It accepts the notice only if its id is newer than the last one recorded
 * and the promoted package is not installed. shouldShowAd stores the message and package in
 * fields, which the Runnable posted to the main thread reads later.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.text.TextUtils;

class NotificationAdTask implements Runnable {
    final NotificationAdChecker checker;
    final Activity activity;
    String message;
    String packageId;

    NotificationAdTask(NotificationAdChecker checker, Activity activity) {
        this.checker = checker;
        this.activity = activity;
        this.message = "";
        this.packageId = "";
    }

    /**
     * Returns true only for text with exactly six fields whose id exceeds the stored one and whose
     * package is absent; as a side effect it fills message and packageId.
     */
    private boolean shouldShowAd(String text, Activity activity) {
        if (text == null) {
            return false;
        }

        // For example "7###com.a###x###y###やあ###Hi" splits into six fields: id 7, package com.a,
        // unused fields 2 and 3, then the Japanese and other-language messages.
        String[] split = TextUtils.split(text, "###");
        if (split == null || split.length != 6) {
            return false;
        }

        int id = NotificationAdChecker.parseIntOr(split[0], -1);
        int currentId = checker.prefs.getInt("pref_peroned_id", 0);
        // The id is saved before the install check, so a notice for an already installed package
        // is marked seen and never shown later; an unparseable id becomes -1 and never passes.
        if (id > currentId) {
            checker.prefs.putInt("pref_peroned_id", id);

            if (!ActionHelper.isInstalled(activity, split[1])) {
                message = ActionHelper.isJapanese() ? split[4] : split[5];
                packageId = split[1];
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        boolean show = false;
        String text = "";
        // With a stored count of 0, runs one to three only increment the counter to 3, and from
        // the fourth run on the fetch or cache path is taken.
        final int MAX_COUNT = 3;
        int count = checker.prefs.getInt("pref_peron_launch_count", 0);
        if (count < MAX_COUNT) {
            checker.prefs.putInt("pref_peron_launch_count", count + 1);
        } else {
            long prevTime = checker.prefs.getLong("pref_peron_get_time", 0);
            long currentTime = System.currentTimeMillis();
            // abs makes a clock moved backward count as elapsed too; 86400 * 1000 is 86,400,000
            // ms, one day, and fits in an int.
            long interval = Math.abs(prevTime - currentTime);
            // 1日以上経っていたら取得する
            if (interval > 86400 * 1000) {
                checker.prefs.putLong("pref_peron_get_time", currentTime);
                String pkg = activity.getPackageName();
                int idx = pkg.lastIndexOf(".");
                // Keeps the last package segment, e.g. "org.garvivo.android.keigocatbattery"
                // gives "keigocatbattery".
                pkg = pkg.substring(idx + 1);
                String url = "https://notices.example/lite/notification_ad/" + pkg + ".txt";
                text = checker.fetchText(url);
                // Whatever fetchText returned is cached here and reused until a day has passed
                // since the fetch time saved above.
                checker.prefs.putString("pref_peron", text);
            } else {
                // 1日以内のときはローカルにキャッシュしたものをみる
                text = checker.prefs.getString("pref_peron", "");
            }
            show = shouldShowAd(text, activity);
        }
        if (show) {
            // message and packageId were set by shouldShowAd on this worker thread before the
            // post, and the dialog reads them on the main thread.
            ThreadDispatcher.postToMain(new Runnable() {
                @Override
                public void run() {
                    checker.showDownloadDialog(activity, message, packageId);
                }
            });
        }
    }

}
