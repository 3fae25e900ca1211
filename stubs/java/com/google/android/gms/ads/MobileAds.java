// Stand-in for the Google Mobile Ads library, which is not served: there is no ad network here,
// so every rewarded video ad it hands out answers "no ad" unless a test arranged a reward.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /**
     * Nothing to set up without an ad network.
     */
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
