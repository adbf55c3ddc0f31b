/*
 * Callbacks for an interstitial ad's load, play, click and close.
 */
package com.hzsv.openads.listener;

import com.hzsv.openads.domain.SVAdError;

/**
 * Stand-in for the ad SDK's interstitial ad listener.
 */
public interface SVOnAdsSdkInterstitialListener {

    void onInterstitialAdLoadSuccess(String adId);

    void onInterstitialAdLoadError(SVAdError svAdError, String adId);

    void onInterstitialAdPlayStart();

    void onInterstitialAdPlayError(SVAdError svAdError, String adId);

    void onInterstitialAdPlayEnd();

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
