package logging;

/**
 * Writes log lines; level 0 is debug, 1 warning, 2 and up error.
 */
public interface Logger {
   void log(int level, Throwable throwable, String format, Object... args);

   /**
    * For errors: DefaultLogger raises a level below 1 to warning here.
    */
   void logError(int level, Throwable throwable, String format, Object... args);
}
