package com.hzsv.openads.req;

import java.util.Map;

/**
 * Stand-in for the ad SDK's reward ad request: placement id, user id and extra parameters.
 */
public class SVRewardAdRequest {

    public final String adId;
    public final String userId;
    public final Map<String, String> extra;

    public SVRewardAdRequest(String adId, String userId, Map<String, String> extra) {
        this.adId = adId;
        this.userId = userId;
        this.extra = extra;
    }
}
