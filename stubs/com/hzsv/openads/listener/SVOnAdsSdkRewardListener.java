/*
 * Callbacks for a reward video's load, play, click, close and reward.
 */
package com.hzsv.openads.listener;

import com.hzsv.openads.SVRewardVerify;
import com.hzsv.openads.domain.SVAdError;

/**
 * Stand-in for the ad SDK's reward ad listener.
 */
public interface SVOnAdsSdkRewardListener {

    void onVideoAdLoadSuccess(String adId);

    void onVideoAdLoadError(SVAdError svAdError, String adId);

    void onVideoAdPlayStart();

    void onVideoAdPlayError(SVAdError svAdError, String adId);

    void onVideoAdPlayEnd();

    void onVideoAdClosed();

    void onVideoAdClicked();

    void onVideoRewarded(String adId, SVRewardVerify svRewardVerify);
}
