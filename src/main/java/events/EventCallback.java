package events;

/**
 * Receiver of tracker events set on CommonUtils.callback.
 */
public interface EventCallback {
}
