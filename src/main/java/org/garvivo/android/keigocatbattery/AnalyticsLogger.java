/*
 * Holds one shared Firebase Analytics handle and sends events named background, click or view,
 * each with a single string parameter. init must run before any log or setUserProperty call,
 * because the handle is null until then. init also records the install referrer from
 * AppPreferences as a user property.
 */
package org.garvivo.android.keigocatbattery;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    protected AnalyticsLogger() {
    }

    private static AnalyticsLogger instance = new AnalyticsLogger();

    public static synchronized AnalyticsLogger getInstance() {
        return instance;
    }
    private FirebaseAnalytics firebaseAnalytics;

    private void logEvent(String event, Bundle params) {
        firebaseAnalytics.logEvent(event, params);
    }

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        setUserProperty("install_referrer", AppPreferences.getInstance().getInstallReferrer());
    }

    /**
     * The event name is fixed and the caller's name becomes the parameter key. For example,
     * logBackground("screen", "main") sends the event background with screen=main.
     */
    public void logBackground(String name, String content) {
        Bundle params = new Bundle();
        params.putString(name, content);
        logEvent("background", params);
    }

    public void logClick(String name, String content) {
        Bundle params = new Bundle();
        params.putString(name, content);
        logEvent("click", params);
    }

    public void logView(String name, String content) {
        Bundle params = new Bundle();
        params.putString(name, content);
        logEvent("view", params);
    }

    public void setUserProperty(String name, String value) {
        firebaseAnalytics.setUserProperty(name, value);
    }
}
