package com.bytedance.applog;

import tracker.LogInstance;
import trackerapi.LogClient;

/**
 * Stand-in for the analytics SDK's entry class (not the SDK itself): getInstance() gives the
 * default tracker instance, which has no config yet.
 */
public final class AppLog {
   private static final LogClient DEFAULT = new LogInstance("default", null);

   public static LogClient getInstance() {
      return DEFAULT;
   }
}
