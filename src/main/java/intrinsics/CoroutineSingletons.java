package intrinsics;

/**
 * COROUTINE_SUSPENDED is what a suspend block returns when it will resume its completion later.
 */
public enum CoroutineSingletons {
   /**
    * Compared by identity; any other return value counts as a finished result.
    */
   COROUTINE_SUSPENDED
}
