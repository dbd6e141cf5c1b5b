// Stand-in for Google's mobile ads SDK (not served): only the members this app calls. Ads load and show at once.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
