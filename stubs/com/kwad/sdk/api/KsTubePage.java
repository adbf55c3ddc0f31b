/*
 * Holds the scene, param, listeners and Fragment of a short-drama page; the listeners are only
 * stored.
 */
package com.kwad.sdk.api;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.KSTubeParam;

/**
 * Stand-in for the content SDK's short-drama page (no network, no video): a plain Fragment that
 * keeps the scene, the param and the listeners it is given.
 */
public class KsTubePage {

    public final KsScene scene;
    public final KSTubeParam param;
    public KsContentPage.PageListener pageListener;
    public KsContentPage.VideoListener videoListener;
    public InteractListener interactListener;
    private final Fragment fragment = new Fragment();

    public KsTubePage(KsScene scene, KSTubeParam param) {
        this.scene = scene;
        this.param = param;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setPageListener(KsContentPage.PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setVideoListener(KsContentPage.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setPageInteractListener(InteractListener interactListener) {
        this.interactListener = interactListener;
    }

    public interface InteractListener {
        boolean isNeedBlock(KsContentPage.ContentItem item);

        void onTubeChannelClick(KSTubeChannelData tubeData);

        void showAdIfNeeded(Activity activity, KsContentPage.ContentItem item, RewardCallback rewardCallback);
    }

    public interface RewardCallback {
        void onRewardArrived();
    }
}
