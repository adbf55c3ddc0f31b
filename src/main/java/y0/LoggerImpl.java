package y0;

import android.util.Log;

import java.util.List;

// Writes to android.util.Log. Levels: 0 debug, 1 info, 2 warn, 3 error.
public final class LoggerImpl implements Logger {

    private static final String TAG = "Logger";
    private static final LoggerImpl INSTANCE = new LoggerImpl();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(int level, Throwable error, String message, Object[] args) {
        logTagged(level, null, message, args, error);
    }

    public void logException(int level, Throwable error, String message, Object[] args) {
        log(level, error, message, args);
    }

    public void logTagged(int level, List tags, String message, Object[] args) {
        logTagged(level, tags, message, args, null);
    }

    private void logTagged(int level, List tags, String message, Object[] args, Throwable error) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        if (error != null) {
            text = text + '\n' + Log.getStackTraceString(error);
        }
        if (tags == null || tags.isEmpty()) {
            Log.println(Log.DEBUG + level, TAG, text);
            return;
        }
        for (Object tag : tags) {
            Log.println(Log.DEBUG + level, String.valueOf(tag), text);
        }
    }
}
