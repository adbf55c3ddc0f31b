package coroutines;

/**
 * A coroutine step that is resumed with the result of the step before it.
 */
public interface Continuation {
   Object getContext();

   /**
    * result is the previous step's outcome; its type depends on the step.
    */
   void resumeWith(Object result);
}
