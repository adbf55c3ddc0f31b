package com.kwad.sdk.api;

import com.kwad.sdk.api.tube.KSTubeParam;

/**
 * Stand-in for the content SDK's page loader: hands out the stand-in pages.
 */
public class KsLoadManager {

    public KsContentPage loadContentPage(KsScene scene) {
        return new KsContentPage(scene);
    }

    public KsTubePage loadTubePage(KsScene scene, KSTubeParam param) {
        return new KsTubePage(scene, param);
    }
}
