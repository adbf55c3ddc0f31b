package com.zennoro.zennoro_ads_plugin;

/**
 * The short-drama screen's ad state.
 */
public class ZennoroAdTube {

    /**
     * The screen is going away: no ad is loading for it any more.
     */
    public void onAdClose() {
        // Only hides the indicator; this class holds no ad to drop.
        ZennoroApp.getInstance().hideLoading();
    }
}
