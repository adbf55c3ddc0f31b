package continuations;

import coroutines.Continuation;

/**
 * A continuation whose context may dispatch it: intercepted() gives the continuation to resume.
 */
public interface InterceptableContinuation extends Continuation {
   /**
    * Resume the returned continuation rather than this one so the context's dispatcher applies.
    */
   Continuation intercepted();
}
