package com.hzsv.openads.utils;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger.
 */
public class SVLog {

    public static void d(String msg) {
        Log.d("SVAds", msg);
    }
}
