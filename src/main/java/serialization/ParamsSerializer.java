package serialization;

/**
 * Serializes parameters of the target class.
 */
public class ParamsSerializer {
   public final Class targetClass;

   public ParamsSerializer(Class targetClass) {
      // Stored as given; nothing here checks for null.
      this.targetClass = targetClass;
   }
}
