package common;

/**
 * Where a log goes: the entry path inside the log zip.
 */
public final class LogTarget {
   /**
    * Stored as given; nothing here checks or normalises the entry path.
    */
   public final String path;

   public LogTarget(String path) {
      this.path = path;
   }
}
