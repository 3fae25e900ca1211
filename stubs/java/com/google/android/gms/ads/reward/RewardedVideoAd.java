// Stand-in for the Google Mobile Ads library, which is not served: a load answers "no ad"
// (onRewardedVideoAdFailedToLoad with code 3) unless a test called testReward first; then that
// one load reports loaded (i_) and showing it (b) hands out the reward.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static RewardItem nextReward;
    private RewardedVideoAdListener listener;
    private RewardItem reward;

    /**
     * For tests: the next loadAd succeeds and its ad gives this reward.
     */
    public static void testReward(RewardItem item) {
        nextReward = item;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        reward = nextReward;
        nextReward = null;
        if (reward == null) {
            listener.onRewardedVideoAdFailedToLoad(3);
        } else {
            listener.i_();
        }
    }

    /**
     * Whether a loaded ad is ready to show.
     */
    public boolean a() {
        return reward != null;
    }

    /**
     * Shows the loaded ad, which here is watched at once and rewarded.
     */
    public void b() {
        RewardItem item = reward;
        reward = null;
        listener.onRewarded(item);
    }

    /** Pause, resume and destroy: nothing is playing. */
    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public void c(Context context) {
    }
}
