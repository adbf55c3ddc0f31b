package G1;

// Holds the registered callbacks in a container of its own.
public interface IdCallbackListener {

    /**
     * Returns Object, so only the caller knows the container's real type.
     */
    Object createContainer();

    boolean isEmpty();
}
