// Stand-in for the Google Mobile Ads library, which is not served: a load answers "no ad"
// (onRewardedVideoAdFailedToLoad with code 3) unless a test called testReward first; then that
// one load reports loaded and showing it hands out the reward.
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
            listener.onRewardedVideoAdLoaded();
        }
    }

    /**
     * Whether a loaded ad is ready to show.
     */
    public boolean isLoaded() {
        return reward != null;
    }

    /**
     * Shows the loaded ad, which here is watched at once and rewarded.
     */
    public void show() {
        RewardItem item = reward;
        reward = null;
        listener.onRewarded(item);
    }

    /** Nothing is playing, so pause, resume and destroy do nothing. */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
