package logzip;

/**
 * The session a log belongs to.
 */
public final class LogSession {
   public final String sessionId;

   public LogSession(String sessionId) {
      // Stored as given; nothing here checks for null or empty.
      this.sessionId = sessionId;
   }
}
