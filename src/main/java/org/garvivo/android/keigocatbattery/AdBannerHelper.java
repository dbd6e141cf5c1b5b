/*
 * Builds and loads an adaptive banner ad inside the activity's LayoutAd container. loadAd starts
 * Mobile Ads initialization without waiting for its callback, then creates an AdView and adds it
 * to the container. It sizes the container to the banner height that getBannerSize computes, then
 * sends the ad request. The container's layout params must be MarginLayoutParams, or the cast
 * throws ClassCastException.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdBannerHelper {
    private Activity activity;

    public AdBannerHelper(Activity activity) {
        this.activity = activity;
    }

    public static AdSize getBannerSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp, which is the unit the adaptive size call
        // expects. For example, 1080 px at density 3.0 gives 360 dp, and any fraction is
        // truncated.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void loadAd() {
        // The empty listener lets initialization run in the background while the ad below is built
        // and requested without waiting.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        LinearLayout layoutAd = activity.findViewById(R.id.LayoutAd);

        BaseAdView adView = new AdView(activity);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        layoutAd.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize =  getBannerSize(activity);
        layoutAd.setVisibility(View.VISIBLE);

        // The container's height is set to the banner's pixel height, so the space is reserved
        // before the ad arrives.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutAd.getLayoutParams();
        params.height = adSize.getHeightInPixels(activity.getApplicationContext());
        layoutAd.setLayoutParams(params);

        // The ad size has to be set on the view before loadAd is called on it.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
}
