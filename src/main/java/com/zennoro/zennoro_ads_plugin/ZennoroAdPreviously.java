/*
 * Holds one process-wide set of ad placement ids and the user id in a single eagerly made
 * instance. ZennoroApp.onCreate fills it from string resources, and ZennoroAdContent reads the
 * reward and user ids when it loads a reward ad.
 */
package com.zennoro.zennoro_ads_plugin;

/**
 * The ad placement ids and the user id, set before the screens open.
 */
public class ZennoroAdPreviously {

    private static final ZennoroAdPreviously INSTANCE = new ZennoroAdPreviously();

    /**
     * Each id stays null until its setter runs; onIncreaseRewardClicked returns early when the
     * reward id is null or empty.
     */
    private String rewardId;
    private String interstitialId;
    private String fullScreenId;
    private String userId;

    public static ZennoroAdPreviously instance() {
        return INSTANCE;
    }

    public String getRewardId() {
        return rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public String getFullScreenId() {
        return fullScreenId;
    }

    public void setFullScreenId(String fullScreenId) {
        this.fullScreenId = fullScreenId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
