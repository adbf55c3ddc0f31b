package serialization;

/**
 * Parses serialized parameters of the type named by typeId.
 */
public class ParamsParser {
   public final String typeId;

   public ParamsParser(String typeId) {
      // Stored as given; nothing here checks for null or empty.
      this.typeId = typeId;
   }
}
