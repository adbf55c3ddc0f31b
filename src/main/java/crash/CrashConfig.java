package crash;

/**
 * Settings of the crash bus: lastTime is when a crash was last handled (-1 for never).
 */
public final class CrashConfig {
   /**
    * Neither volatile nor locked; assemble writes it with the report's crash_time.
    */
   public long lastTime;
}
