package crash;

import android.content.Context;

import com.apm.insight.CrashType;

import event.CrashBody;

/**
 * Assembles crash reports; the code tells the report's crash kind to its reader.
 */
public final class GenericCrashAssembler extends CrashAssembler {
   /**
    * Written as crash_code on every report; nothing here checks its value.
    */
   public final int code;

   public GenericCrashAssembler(CrashType type, Context context, CrashEnvironment environment, CrashConfig config, int code) {
      super(type, context, environment, config);
      this.code = code;
   }

   @Override
   protected void fill(CrashBody body) {
      // Called last, so crash_code overwrites any common field of that name.
      body.put("crash_code", code);
   }
}
