package com.zennoro.zennoro_ads_plugin;

/**
 * A screen that shows a loading indicator while an ad loads.
 */
public interface ZennoroLoading {

    /**
     * Reached through ZennoroApp only when the current activity implements this.
     */
    void showLoading();

    void hideLoading();
}
