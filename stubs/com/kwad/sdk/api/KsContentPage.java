package com.kwad.sdk.api;

import androidx.fragment.app.Fragment;

import com.kwad.sdk.api.tube.KSTubeChannelData;

/**
 * Stand-in for the content SDK's short-video page (no network, no video): a plain Fragment that
 * keeps the scene and the listener it is given.
 */
public class KsContentPage {

    public final KsScene scene;
    public PageListener pageListener;
    private final Fragment fragment = new Fragment();

    public KsContentPage(KsScene scene) {
        this.scene = scene;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /** One item of a page: a video, or an episode of a series. */
    public static class ContentItem {
        public KSTubeChannelData tubeData;
    }

    public interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageResume(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageLeave(ContentItem item);
    }

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);
    }
}
