package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * ユニット単位でアダプティブバナーをバインドする。
 */
public class AdaptiveBannerLoader {
    private Activity activity;
    private AdView adView = null;

    public AdaptiveBannerLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ad width in dp is screen pixels divided by density, e.g. 1080 px at density 3.0 gives 360
     * dp. maxHeight is also in dp.
     */
    private AdSize getAdSize(int maxHeight) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // dp
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxHeight);
    }

    /**
     * Each call replaces the previously held AdView with a new one.
     */
    private void requestAd(String adUnitId) {
        this.adView = new AdView(this.activity);
        // Caps the inline adaptive banner at 300 dp high.
        this.adView.setAdSize(this.getAdSize(300));
        this.adView.setAdUnitId(adUnitId);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }

    public void loadAd(){
        requestAd("YOUR_ADAPTIVE_BANNER_AD_UNIT_ID");
    }

    /**
     * Adds nothing until loadAd has run. Adding the same AdView to a second layout fails because a
     * view can have only one parent.
     */
    public void addTo(LinearLayout layout){
        if(this.adView != null){
            layout.addView(this.adView);
            AnalyticsLogger.getInstance().logView("rectangle_ad", "ADMOB");
        }
    }
}
