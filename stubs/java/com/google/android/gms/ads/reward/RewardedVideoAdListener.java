// Stand-in for the Google Mobile Ads library, which is not served: the callbacks MainActivity
// implements. The stand-in never calls c, g_, h_ or j_.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewarded(RewardItem rewardItem);

    void c();

    void g_();

    void h_();

    void onRewardedVideoAdLoaded();

    void j_();
}
