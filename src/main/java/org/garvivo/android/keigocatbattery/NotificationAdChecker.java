/*
 * Fetches a promotional notice as text over HTTP and offers the promoted app through a Play Store
 * download dialog. checkInBackground hands this checker and the activity to a NotificationAdTask
 * on a new thread. That task reads preferences through the shared prefs field, calls fetchText and
 * parseIntOr, and then posts showDownloadDialog back to the main thread. fetchText does blocking
 * network I/O, so it runs on that worker thread. showDownloadDialog builds a dialog, so it must
 * run on the UI thread.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationAdChecker {
    // 取得データは "###" 区切りの6項目
    // 　・[0] id　既読管理用のID
    // 　・[1] PkgName　促進するアプリのパッケージ名
    // 　・[4] 日本語話者用メッセージ
    // 　・[5] それ以外の言語用メッセージ
    AppPreferences prefs = null;

    /**
     * prefs comes from the AppPreferences singleton, and NotificationAdTask reads and writes it
     * directly through this field.
     */
    public NotificationAdChecker() {
        this.prefs = AppPreferences.getInstance();
    }

    /**
     * Returns the trimmed body of a GET response, or null if the URL is malformed, the connection
     * fails or reading fails, so callers must handle null.
     */
    final String fetchText(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url)
                    .openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(false);
            con.connect();

            // The inner try puts disconnect in a finally block, so the connection is closed
            // whether reading succeeds or throws.
            try {
                return readStream(con.getInputStream()).trim();
            } catch (IllegalStateException | IOException e) {
                // 読み込みに失敗した場合は null を返す
                return null;
            } finally {
                con.disconnect();
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes with the platform default charset and rejoins lines with "\n", so the result always
     * ends in a newline when non-empty; fetchText trims it off.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String line = br.readLine();
            if (line == null) {
                break;
            }
            sb.append(line + "\n");
        }
        br.close();
        return sb.toString();
    }

    /**
     * Any parse failure yields defaultValue, including null, an empty string or "12a", e.g.
     * parseIntOr("x", -1) returns -1 and parseIntOr("7", -1) returns 7.
     */
    static int parseIntOr(String num, int defaultValue) {
        int id = -1;
        try {
            id = Integer.parseInt(num);
        } catch (Exception e) {
            id = defaultValue;
        }
        return id;
    }

    final void showDownloadDialog(final Activity activity, String message, final String packageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(false);
        builder.setMessage(message);
        String btn_ok = "";
        String btn_cancel = "";
        // Button labels follow the same isJapanese check that NotificationAdTask uses to pick the
        // message, so the dialog's text stays in one language.
        if (ActionHelper.isJapanese()) {
            btn_ok = "ダウンロード";
            btn_cancel = "キャンセル";
        } else {
            btn_ok = "Download";
            btn_cancel = "Cancel";
        }
        builder.setPositiveButton(btn_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.getInstance().logClick("button", "peron_dl");
                        try {
                            // Opens the store page for packageId with a "peron_" referrer; if no
                            // app handles market: URIs, the exception is swallowed and the click
                            // does nothing.
                            Uri uri = Uri.parse("market://details?id=" + packageId + "&referrer=peron_" + ActionHelper.getReferrer(activity.getApplicationContext()));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                });
        // A null listener means Cancel only dismisses the dialog and logs nothing.
        builder.setNegativeButton(btn_cancel, null);
        builder.show();
        AnalyticsLogger.getInstance().logView("dialog", "peron");
    }

    /**
     * Starts a fresh thread on every call, and nothing here prevents two checks from running at
     * once.
     */
    public void checkInBackground(Activity activity) {
        new Thread(new NotificationAdTask(this, activity)).start();
    }
}
