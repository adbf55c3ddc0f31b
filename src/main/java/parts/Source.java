package parts;

/**
 * Where a part's data comes from.
 */
public interface Source {
}
