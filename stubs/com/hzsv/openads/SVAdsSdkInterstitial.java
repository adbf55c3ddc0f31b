package com.hzsv.openads;

import android.app.Activity;

import com.hzsv.openads.listener.SVOnAdsSdkInterstitialListener;
import com.hzsv.openads.req.SVInterstitialAdRequest;

/**
 * Stand-in for the ad SDK's interstitial ad (no network): loadAd makes the ad ready and reports
 * success; show plays it once (play start, play end, closed).
 */
public class SVAdsSdkInterstitial {

    private final SVInterstitialAdRequest request;
    private final SVOnAdsSdkInterstitialListener listener;
    private boolean ready;

    public SVAdsSdkInterstitial(Activity activity, SVInterstitialAdRequest request, SVOnAdsSdkInterstitialListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onInterstitialAdLoadSuccess(request.adId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onInterstitialAdPlayStart();
        listener.onInterstitialAdPlayEnd();
        listener.onInterstitialAdClosed();
    }
}
