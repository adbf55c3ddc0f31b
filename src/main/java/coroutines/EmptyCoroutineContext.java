package coroutines;

/**
 * The context of a coroutine that carries nothing (no dispatcher).
 */
public final class EmptyCoroutineContext {
   public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

   /**
    * Private, so INSTANCE is the only one and can be compared by identity.
    */
   private EmptyCoroutineContext() {
   }
}
