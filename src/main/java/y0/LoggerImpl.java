/*
 * One shared instance implements the y0 logger. Plain and exception logging are handed to
 * DefaultLogger, while tagged logging writes straight to Android's log with each list element as
 * the tag.
 */
package y0;

import android.util.Log;

import java.util.List;

import logging.DefaultLogger;

// Writes to android.util.Log. Levels: 0 debug, 1 warning, 2 and up error.
public final class LoggerImpl implements Logger {

    private static final LoggerImpl INSTANCE = new LoggerImpl();

    public static Logger getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(int level, Throwable error, String message, Object... args) {
        DefaultLogger.get().log(level, error, message, args);
    }

    @Override
    public void logException(int level, Throwable error, String message, Object... args) {
        DefaultLogger.get().logError(level, error, message, args);
    }

    // The message once under each tag.
    @Override
    public void logTagged(int level, List tags, String message, Object... args) {
        // The text is formatted once before the loop, so every tag gets the same text; an empty
        // tags list logs nothing.
        String text = args.length == 0 ? message : String.format(message, args);
        for (Object tag : tags) {
            // Uses the same level mapping as DefaultLogger. String.valueOf turns a null tag into
            // "null" instead of throwing.
            Log.println(level <= 0 ? Log.DEBUG : level == 1 ? Log.WARN : Log.ERROR, String.valueOf(tag), text);
        }
    }
}
