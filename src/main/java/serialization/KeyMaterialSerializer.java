package serialization;

/**
 * Serializes key material of the target class.
 */
public class KeyMaterialSerializer {
   public final Class targetClass;

   public KeyMaterialSerializer(Class targetClass) {
      // Stored as given; nothing here checks for null.
      this.targetClass = targetClass;
   }
}
