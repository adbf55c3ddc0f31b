package intrinsics;

import continuations.InterceptableContinuation;
import coroutines.Continuation;
import functions.BinaryFunction;

import java.util.concurrent.Executor;

/**
 * Starts a block in a context: resumed, it runs like the restricted one. When the context is an
 * Executor, intercepted() gives a continuation that resumes this one on that executor.
 */
public class StartContinuation extends RestrictedStartContinuation implements InterceptableContinuation {
   final Object context;
   Continuation intercepted;

   public StartContinuation(Continuation completion, Object context, BinaryFunction block, Object receiver) {
      super(completion, receiver, block);
      this.context = context;
   }

   @Override
   public Object getContext() {
      return context;
   }

   @Override
   public Continuation intercepted() {
      // Built on the first call and reused, so later calls return the same wrapper, or this
      // continuation itself.
      if (intercepted == null) {
         if (context instanceof Executor) {
            final Executor executor = (Executor) context;
            intercepted = new Continuation() {
               @Override
               public Object getContext() {
                  return context;
               }

               @Override
               public void resumeWith(final Object result) {
                  // Each resume is handed to the executor, so this continuation runs on an
                  // executor thread rather than the caller's.
                  executor.execute(() -> StartContinuation.this.resumeWith(result));
               }
            };
         } else {
            // Any context that is not an Executor resumes directly on the calling thread.
            intercepted = this;
         }
      }
      return intercepted;
   }
}
