/*
 * Singleton that loads and shows a full-screen app-open ad through the Mobile Ads SDK. init
 * registers it for activity callbacks, which keep currentActivity at the last started or resumed
 * activity, and for process lifecycle events. ON_START then calls showAdIfAvailable unless the
 * Firebase Remote Config value app_open_ads_freq is "none". A loaded ad counts as usable for four
 * hours from loadTime. Dismissing an ad clears it and starts the next load. init must run first,
 * because loadAd passes the stored application to the SDK.
 */
package org.garvivo.android.keigocatbattery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

public class ArtsOpenAdManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    @SuppressLint("StaticFieldLeak")
    private static final ArtsOpenAdManager INSTANCE = new ArtsOpenAdManager();
    private ArtsApplication application;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;
    private boolean isShowingAd = false;
    private long loadTime = 0;

    protected ArtsOpenAdManager() {
    }

    private String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    public static synchronized ArtsOpenAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Compares the milliseconds elapsed since loadTime with numHours times 3600000; for 4 hours
     * that is 14,400,000 ms.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public void loadAd() {
        // No new request is made while a fresh ad is held.
        if (isAdAvailable()) {
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // loadTime is stamped when the ad arrives, so the four-hour window starts
                        // then. A failed load leaves appOpenAd as it was.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                application,
                getAdUnitId(),
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void init(ArtsApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        String freq = FirebaseRemoteConfig.getInstance().getString("app_open_ads_freq");
        if (TextUtils.equals(freq, "none")) {
            return;
        }

        showAdIfAvailable();
    }

    public boolean isAdAvailable() {
        return (appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4));
    }

    public void showAdIfAvailable() {
        // If an ad is already on screen or none is usable, nothing is shown. A load is requested
        // instead, and loadAd returns at once if a fresh ad is already held.
        if (isShowingAd || !isAdAvailable()) {
            loadAd();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false
                        appOpenAd = null;
                        isShowingAd = false;
                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set once the ad is on screen, so a second ON_START before dismissal does
                        // not show it again.
                        isShowingAd = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Shows over whichever activity the lifecycle callbacks stored last.
        appOpenAd.show(currentActivity);
    }
}
