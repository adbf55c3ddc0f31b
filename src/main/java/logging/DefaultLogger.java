/*
 * Sends formatted log lines to Android's log under one fixed tag. Level 0 and below map to debug,
 * 1 to warning and anything higher to error, and one shared instance serves every caller.
 */
package logging;

import android.util.Log;

/**
 * The logger that writes to Android's log.
 */
public final class DefaultLogger implements Logger {
   private static final DefaultLogger INSTANCE = new DefaultLogger();
   private static final String TAG = "CrashRuntime";

   public static Logger get() {
      return INSTANCE;
   }

   @Override
   public void log(int level, Throwable throwable, String format, Object... args) {
      int priority = level <= 0 ? Log.DEBUG : level == 1 ? Log.WARN : Log.ERROR;
      // With no args the format is used as is, so a stray percent sign in a plain message cannot
      // make String.format throw.
      String text = args.length == 0 ? format : String.format(format, args);
      Log.println(priority, TAG, throwable == null ? text : text + '\n' + Log.getStackTraceString(throwable));
   }

   /** Logs at least at warning level. */
   @Override
   public void logError(int level, Throwable throwable, String format, Object... args) {
      // Example: level 0 is raised to 1 and printed as WARN, while level 2 stays ERROR.
      log(Math.max(level, 1), throwable, format, args);
   }
}
