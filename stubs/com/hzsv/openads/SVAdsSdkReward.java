package com.hzsv.openads;

import android.app.Activity;

import com.hzsv.openads.listener.SVOnAdsSdkRewardListener;
import com.hzsv.openads.req.SVRewardAdRequest;

/**
 * Stand-in for the ad SDK's reward video ad (no network, no video): loadAd makes the ad ready and
 * reports success; show plays it once (play start, reward, play end, closed).
 */
public class SVAdsSdkReward {

    private final SVRewardAdRequest request;
    private final SVOnAdsSdkRewardListener listener;
    private boolean ready;

    public SVAdsSdkReward(Activity activity, SVRewardAdRequest request, SVOnAdsSdkRewardListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onVideoAdLoadSuccess(request.adId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onVideoAdPlayStart();
        listener.onVideoRewarded(request.adId, new SVRewardVerify(request.userId));
        listener.onVideoAdPlayEnd();
        listener.onVideoAdClosed();
    }
}
