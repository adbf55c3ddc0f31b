package memo;

import java.io.Serializable;

/**
 * Asks its delegate once, on the first get(), and returns that value from then on.
 */
public class CachingSupplier implements ValueSupplier, Serializable {
   final ValueSupplier delegate;
   /**
    * Volatile, so a thread that sees computed as true also sees value. Transient, so after
    * deserialization the delegate is asked again.
    */
   transient volatile boolean computed;
   transient Object value;

   public CachingSupplier(ValueSupplier delegate) {
      this.delegate = delegate;
   }

   @Override
   public Object get() {
      if (!computed) {
         // The check is repeated under the lock so racing threads run the delegate once. If the
         // delegate throws, computed stays false and the next get() retries.
         synchronized (this) {
            if (!computed) {
               value = delegate.get();
               computed = true;
            }
         }
      }
      return value;
   }
}
