package crash;

import android.content.Context;

import com.apm.insight.CrashType;

import event.CrashBody;

/**
 * Assembles reports of a failed ensure check, after which the app goes on.
 */
public final class EnsureCrashAssembler extends CrashAssembler {

   public EnsureCrashAssembler(CrashType type, Context context, CrashEnvironment environment, CrashConfig config) {
      super(type, context, environment, config);
   }

   @Override
   protected void fill(CrashBody body) {
      // Called last in assemble, so is_ensure overwrites any earlier field of the same name.
      body.put("is_ensure", true);
   }
}
