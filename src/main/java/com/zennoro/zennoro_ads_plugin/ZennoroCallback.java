package com.zennoro.zennoro_ads_plugin;

/**
 * Told the amount once a collected reward has been credited.
 */
public interface ZennoroCallback {

    /**
     * rewardAmt is the same resource string that was just added to the total.
     */
    void onCompleted(String rewardAmt);
}
