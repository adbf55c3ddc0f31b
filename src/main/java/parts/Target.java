package parts;

/**
 * Where a part's data goes.
 */
public interface Target {
}
