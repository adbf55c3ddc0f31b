package event;

import org.json.JSONObject;

/**
 * Takes a JSON document to save.
 */
public interface JsonSink {
   /**
    * Takes one JSON document per call; how it is stored is up to the implementation.
    */
   void saveLogZip(JSONObject json);
}
