/*
 * On start it records itself as the static instance, parses the content placement id and copies
 * the ad ids from string resources into ZennoroAdPreviously. It then builds the shared reward and
 * drama state and sets up the content SDK loader. Screens register through setCurActivity, and
 * showLoading and hideLoading forward to that screen only when it implements ZennoroLoading.
 */
package com.zennoro.zennoro_ads_plugin;

import android.app.Activity;
import android.app.Application;

import com.zennoro.zennoro_ads_plugin.utils.KSSdkInitUtil;

import java.lang.ref.WeakReference;

/**
 * The application: reads the ad settings, creates the reward state the screens use and keeps the
 * screen that is showing, which serves as the loading indicator while an ad loads.
 */
public class ZennoroApp extends Application {

    private static ZennoroApp instance;

    private long contentPlacementId;
    private ZennoroAdContent zennoroAdContent;
    private ZennoroAdTube zennoroAdTube;
    /**
     * Held weakly so a finished screen can be collected; getCurActivity then gives null, as it
     * does before any screen is set.
     */
    private WeakReference<Activity> curActivity;

    public static ZennoroApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first so that ZennoroAdContent and TestSpUtil, which reach the app through
        // getInstance, find this object. Before this line getInstance returns null.
        instance = this;
        // Long.parseLong throws NumberFormatException if the resource is not a plain decimal
        // number, and that stops onCreate before the ids are copied.
        contentPlacementId = Long.parseLong(getString(R.string.content_placement_id));
        ZennoroAdPreviously settings = ZennoroAdPreviously.instance();
        settings.setRewardId(getString(R.string.reward_id));
        settings.setInterstitialId(getString(R.string.interstitial_id));
        settings.setFullScreenId(getString(R.string.full_screen_id));
        settings.setUserId(getString(R.string.user_id));
        zennoroAdContent = new ZennoroAdContent(this);
        zennoroAdTube = new ZennoroAdTube();
        KSSdkInitUtil.init();
    }

    public long getContentPlacementId() {
        return contentPlacementId;
    }

    public ZennoroAdContent getZennoroAdContent() {
        return zennoroAdContent;
    }

    public ZennoroAdTube getZennoroAdTube() {
        return zennoroAdTube;
    }

    public void setCurActivity(WeakReference<Activity> curActivity) {
        this.curActivity = curActivity;
    }

    public Activity getCurActivity() {
        return curActivity == null ? null : curActivity.get();
    }

    public void showLoading() {
        // A null screen or one that does not implement ZennoroLoading fails instanceof, so the
        // call does nothing.
        if (getCurActivity() instanceof ZennoroLoading) {
            ((ZennoroLoading) getCurActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getCurActivity() instanceof ZennoroLoading) {
            ((ZennoroLoading) getCurActivity()).hideLoading();
        }
    }
}
