/*
 * Builds a large-size AdMob banner, starts loading it and appends it to the activity's LayoutAd
 * linear layout, and refresh does exactly the same.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AnalyticsHelper{
    private Activity activity;
    private int bannerContainerId;
    private static final String BANNER_LARGE = "YOUR_LARGE_BANNER_AD_UNIT_ID";
    
    public AnalyticsHelper(Activity activity) {
        this.activity = activity;
        this.bannerContainerId = R.id.LayoutAd;
    }

    public void refresh() {
        loadBanner();
    }

    public void loadBanner(){
        LinearLayout ll = this.activity.findViewById(bannerContainerId);
        AdView adView = new AdView(this.activity);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(BANNER_LARGE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Each call adds a new AdView without removing earlier ones, so calling refresh or
        // loadBanner twice leaves two banners in the container.
        ll.addView(adView);
    }
}
