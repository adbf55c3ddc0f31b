package logzip;

/**
 * A log's name.
 */
public final class LogInfo {
   public final String name;

   public LogInfo(String name) {
      // Stored as given; nothing here checks for null or empty.
      this.name = name;
   }
}
