package memo;

/**
 * The caching supplier for a delegate that is not Serializable.
 */
public class PlainCachingSupplier extends CachingSupplier {
   /**
    * Adds nothing. Serializing it still fails if the delegate field is not Serializable.
    */
   public PlainCachingSupplier(ValueSupplier delegate) {
      super(delegate);
   }
}
