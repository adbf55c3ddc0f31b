package continuations;

import coroutines.Continuation;

/**
 * A suspend block in continuation form: it creates its own start continuation for a receiver and
 * a completion.
 */
public abstract class BaseContinuation implements Continuation {
   /**
    * completion is what the created continuation resumes when the block finishes.
    */
   public abstract Continuation create(Object receiver, Continuation completion);
}
