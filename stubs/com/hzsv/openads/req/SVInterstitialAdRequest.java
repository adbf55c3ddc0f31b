package com.hzsv.openads.req;

import java.util.Map;

/**
 * Stand-in for the ad SDK's interstitial ad request: placement id, user id and extra parameters.
 */
public class SVInterstitialAdRequest {

    public final String adId;
    public final String userId;
    public final Map<String, String> extra;

    public SVInterstitialAdRequest(String adId, String userId, Map<String, String> extra) {
        this.adId = adId;
        this.userId = userId;
        this.extra = extra;
    }
}
