package memo;

/**
 * Supplies a value.
 */
public interface ValueSupplier {
   /**
    * CachingSupplier calls this again only after an earlier call threw.
    */
   Object get();
}
