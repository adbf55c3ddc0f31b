package y0;

import java.util.List;

// The app's logger; LoggerImpl.getInstance() hands out the one in use.
public interface Logger {
    void log(int level, Throwable error, String message, Object... args);

    void logException(int level, Throwable error, String message, Object... args);

    /**
     * Each element of tags is used as a log tag in its string form.
     */
    void logTagged(int level, List tags, String message, Object... args);
}
