package y0;

// The app's logger; LoggerImpl.getInstance() hands out the one in use.
public interface Logger {
}
