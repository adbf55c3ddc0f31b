package crash;

import android.os.Process;

/**
 * What the crash reports tell about the running process.
 */
public final class CrashEnvironment {
   /** Set once the runtime context directory has been created. */
   public static volatile boolean contextDirCreated;

   public final int pid;
   /**
    * The time create ran, which is not when the process began.
    */
   public final long startTime;

   private CrashEnvironment(int pid, long startTime) {
      this.pid = pid;
      this.startTime = startTime;
   }

   public static CrashEnvironment create() {
      // Each call makes a new object with a new time; keep one to keep a stable start time.
      return new CrashEnvironment(Process.myPid(), System.currentTimeMillis());
   }
}
