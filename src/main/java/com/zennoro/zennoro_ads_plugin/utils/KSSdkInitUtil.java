package com.zennoro.zennoro_ads_plugin.utils;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

/**
 * Holds the content SDK's page loader and builds scenes for a placement id.
 */
public class KSSdkInitUtil {

    private static KsLoadManager loadManager;

    public static void init() {
        loadManager = new KsLoadManager();
    }

    public static KsLoadManager getLoadManager() {
        // Null until init runs; ZennoroApp.onCreate calls it, and a second call replaces the
        // manager.
        return loadManager;
    }

    public static KsScene.Builder createKSSceneBuilder(long posId) {
        return new KsScene.Builder(posId);
    }
}
