package app.runtime;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import util.Helpers;

/**
 * Runs the queued tasks one after another, each with the application context and the owning
 * runtime. It waits while the queue is empty and ends once the stop flag is set and the queue is
 * drained. Whoever adds a task or sets the flag then notifies the queue while holding its lock.
 */
public final class WorkerThread extends Thread {

   public interface Task {
      void run(Context context, CrashRuntime owner) throws Exception;
   }

   private final Context context;
   private final CrashRuntime owner;
   private final LinkedList queue;
   private final AtomicBoolean stop;

   public WorkerThread(Context context, CrashRuntime owner, LinkedList queue, AtomicBoolean stop) {
      super("CrashRuntimeWorker");
      // Daemon, so a queue that never drains cannot keep the process alive.
      setDaemon(true);
      this.context = context;
      this.owner = owner;
      this.queue = queue;
      this.stop = stop;
   }

   @Override
   public void run() {
      while (true) {
         Task task;
         synchronized (queue) {
            while (queue.isEmpty()) {
               // Stop is checked only on an empty queue, so tasks queued before it still run.
               if (stop.get()) {
                  return;
               }
               try {
                  queue.wait();
               } catch (InterruptedException e) {
                  // An interrupt here ends the thread; the queue was empty at that point.
                  return;
               }
            }
            task = (Task) queue.removeFirst();
         }
         // Runs outside the lock so others can enqueue meanwhile; a failing task is logged and the
         // loop continues.
         try {
            task.run(context, owner);
         } catch (Throwable throwable) {
            Helpers.logCatch("NPTH_CATCH", throwable);
         }
      }
   }
}
