package com.hzsv.openads;

/**
 * Stand-in for the ad SDK's reward verification handed to onVideoRewarded.
 */
public class SVRewardVerify {

    public final String userId;

    public SVRewardVerify(String userId) {
        this.userId = userId;
    }
}
