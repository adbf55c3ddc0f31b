package snapshot;

import java.io.File;

import org.json.JSONObject;

/**
 * A runtime context file named "&lt;start&gt;-&lt;end&gt;.&lt;suffix&gt;": the time range is read back
 * from the name, and a name that holds none throws. content caches the parsed file.
 */
public final class ContextFile {
   public final File file;
   public long startTime;
   public long endTime;
   public JSONObject content;

   public ContextFile(File file) {
      this.file = file;
      String name = file.getName();
      int dot = name.lastIndexOf('.');
      // Only the text after the last dot is dropped, so "1000-2000.ctx" gives "1000-2000".
      String range = dot < 0 ? name : name.substring(0, dot);
      // With no dash, dash is -1 and substring throws. A part that is not a number throws
      // NumberFormatException.
      int dash = range.indexOf('-');
      startTime = Long.parseLong(range.substring(0, dash));
      endTime = Long.parseLong(range.substring(dash + 1));
   }
}
