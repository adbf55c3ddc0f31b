package serialization;

/**
 * Parses serialized key material of the type named by typeId.
 */
public class KeyMaterialParser {
   public final String typeId;

   public KeyMaterialParser(String typeId) {
      // Stored as given; nothing here checks for null or empty.
      this.typeId = typeId;
   }
}
