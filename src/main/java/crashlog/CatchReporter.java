package crashlog;

/**
 * Reports a throwable that was caught and handled.
 */
public final class CatchReporter {
   public static void report(String tag, Throwable throwable) {
      // Only forwards; tag and throwable reach Helpers.logCatch unchanged.
      util.Helpers.logCatch(tag, throwable);
   }
}
