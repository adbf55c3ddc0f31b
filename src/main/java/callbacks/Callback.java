package callbacks;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Receives a result or a SQLite error report.
 */
public interface Callback {
   void setPayload(Serializable payload);

   /**
    * A raw HashMap; its key and value types are up to the caller.
    */
   void recordSqliteError(String detail, HashMap extras);
}
