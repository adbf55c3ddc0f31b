package event;

import com.apm.insight.entity.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a crash report.
 */
public final class CrashBody {
   public final JSONObject json = new JSONObject();

   public void put(String key, Object value) {
      try {
         // A null value removes the key instead of storing it; a repeated key replaces the old
         // value.
         json.put(key, value);
      } catch (JSONException ignored) {
         // only a null key or a non-finite number fails
      }
   }

   /** Puts the header's JSON under "header". */
   public void setHeader(Header header) {
      put("header", header.a_5);
   }
}
