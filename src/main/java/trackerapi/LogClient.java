package trackerapi;

/**
 * A tracker instance as callers see it.
 */
public interface LogClient {
}
