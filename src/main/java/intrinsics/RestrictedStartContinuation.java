package intrinsics;

import coroutines.Continuation;
import coroutines.EmptyCoroutineContext;
import functions.BinaryFunction;

/**
 * Starts a block in the empty context: when resumed it runs the block with the receiver and the
 * completion, and hands a result the block returned at once on to the completion.
 */
public class RestrictedStartContinuation implements Continuation {
   final Continuation completion;
   final Object receiver;
   final BinaryFunction block;

   public RestrictedStartContinuation(Continuation completion, Object receiver, BinaryFunction block) {
      this.completion = completion;
      this.receiver = receiver;
      this.block = block;
   }

   @Override
   public Object getContext() {
      // The empty context carries no dispatcher, so the block runs on the resuming thread.
      return EmptyCoroutineContext.INSTANCE;
   }

   @Override
   public void resumeWith(Object result) {
      // The incoming result is ignored; resuming only starts the block.
      Object outcome = block.invoke(receiver, completion);
      // A suspended block resumes completion itself later; resuming here as well would run it
      // twice.
      if (outcome != CoroutineSingletons.COROUTINE_SUSPENDED) {
         completion.resumeWith(outcome);
      }
   }
}
