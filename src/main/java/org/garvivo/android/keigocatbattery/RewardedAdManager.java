/*
 * load requests a rewarded ad and, in the SDK callback, either stores it or clears the stored one
 * before notifying the caller's LoadCallback. show displays the stored ad only when one is
 * present. The reward flag is independent of loading and showing: markRewardEarned and
 * clearRewardEarned are the only code paths that change it.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Singleton holding at most one loaded rewarded ad. The reward-earned flag changes only through
 * markRewardEarned and clearRewardEarned; load leaves it alone.
 */
public class RewardedAdManager {

    /**
     * Created eagerly at class load, so every getInstance call returns this same object and shares
     * rewardEarned and rewardedAd.
     */
    private static RewardedAdManager INSTANCE = new RewardedAdManager();
    protected RewardedAdManager(){
    }
    public static synchronized RewardedAdManager getInstance(){
        return INSTANCE;
    }

    private static final String REWARD_ID = "YOUR_REWARDED_AD_UNIT_ID"; // リワード広告のＩＤ

    private boolean rewardEarned = false;

    private RewardedAd rewardedAd;

    public interface LoadCallback{
        void onAdLoaded();
        void onAdFailed();
    }

    private void loadAd(Context context, String adId, final LoadCallback callback){
        final AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, adId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                callback.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load discards any previously loaded ad, so show does nothing until a
                // later load succeeds.
                rewardedAd = null;
                callback.onAdFailed();
            }
        });
    }

    public void clearRewardEarned(){
        this.rewardEarned = false;
    }

    public boolean isRewardEarned() {
        return rewardEarned;
    }

    public void load(Context context, LoadCallback callback){
        loadAd(context, REWARD_ID, callback);
    }

    public void markRewardEarned(){
        this.rewardEarned = true;
    }

    /**
     * If no load has succeeded, or the last one failed, nothing is shown and rewardListener is
     * never called.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener){
        if(this.rewardedAd != null){
            this.rewardedAd.show(activity, rewardListener);
        }
    }
}
