package crash;

import android.content.Context;

import com.apm.insight.CrashType;
import com.apm.insight.entity.Header;

import event.CrashBody;

/**
 * Fills a crash body with what every report of its type carries: the type, the app, the
 * process and a header (a fresh one with the runtime fields when none is given).
 */
public abstract class CrashAssembler {
   public final CrashType type;
   public final Context context;
   public final CrashEnvironment environment;
   public final CrashConfig config;

   protected CrashAssembler(CrashType type, Context context, CrashEnvironment environment, CrashConfig config) {
      this.type = type;
      this.context = context;
      this.environment = environment;
      this.config = config;
   }

   public CrashBody assemble(CrashBody body, Header header, boolean isLocal) {
      // A null body gets a new one; a given body is filled in place and returned.
      if (body == null) {
         body = new CrashBody();
      }
      // One timestamp serves crash_time and config.lastTime, so the two always match.
      long now = System.currentTimeMillis();
      body.put("crash_type", type.name());
      body.put("crash_time", now);
      body.put("is_local", isLocal);
      // A null context or environment leaves those keys out instead of failing.
      if (context != null) {
         body.put("package", context.getPackageName());
      }
      if (environment != null) {
         body.put("pid", environment.pid);
         body.put("process_start_time", environment.startTime);
      }
      if (header == null) {
         header = Header.a();
         Header.addRuntimeHeader(header.a_5);
      }
      body.setHeader(header);
      // Written before fill runs, so it is set even if a subclass's fill throws.
      if (config != null) {
         config.lastTime = now;
      }
      // Runs last, so a subclass can overwrite any field set above.
      fill(body);
      return body;
   }

   /** Adds the fields of this kind of report. */
   protected abstract void fill(CrashBody body);
}
