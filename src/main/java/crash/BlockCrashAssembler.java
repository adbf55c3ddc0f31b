/*
 * Adds is_block true to a crash body after CrashAssembler.assemble has put the type, time, process
 * and header fields.
 */
package crash;

import android.content.Context;

import com.apm.insight.CrashType;

import event.CrashBody;

/**
 * Assembles reports of a blocked main thread.
 */
public final class BlockCrashAssembler extends CrashAssembler {

   public BlockCrashAssembler(CrashType type, Context context, CrashEnvironment environment, CrashConfig config) {
      super(type, context, environment, config);
   }

   @Override
   protected void fill(CrashBody body) {
      body.put("is_block", true);
   }
}
