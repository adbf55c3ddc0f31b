package com.bytedance.applog;

/**
 * Stand-in for the analytics SDK's init config (not the SDK itself): whether page lifecycles are
 * handled and whether fragment pages are auto-tracked.
 */
public class InitConfig {
   private final boolean handleLifeCycle;
   private final boolean autoTrackFragmentEnabled;

   public InitConfig(boolean handleLifeCycle, boolean autoTrackFragmentEnabled) {
      this.handleLifeCycle = handleLifeCycle;
      this.autoTrackFragmentEnabled = autoTrackFragmentEnabled;
   }

   public boolean isHandleLifeCycle() {
      return handleLifeCycle;
   }

   public boolean isAutoTrackFragmentEnabled() {
      return autoTrackFragmentEnabled;
   }
}
