package util;

import android.util.Log;

/**
 * Small helpers of the crash runtime.
 */
public final class Helpers {

   /**
    * Reports a throwable that was caught and handled, under the given tag.
    */
   public static void logCatch(String tag, Throwable throwable) {
      Log.w(tag, "caught", throwable);
   }
}
