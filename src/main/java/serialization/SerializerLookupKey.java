/*
 * Keys a serializer registry by the pair of source class and serialized class, compared by value,
 * so equal pairs map to one registry entry.
 */
package serialization;

import java.util.Objects;

/**
 * Registry key of a serializer: the class it reads and the serialized class it writes.
 */
public final class SerializerLookupKey {
   public final Class targetClass;
   public final Class serializedClass;

   public SerializerLookupKey(Class targetClass, Class serializedClass) {
      this.targetClass = targetClass;
      this.serializedClass = serializedClass;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof SerializerLookupKey)) {
         return false;
      }
      SerializerLookupKey key = (SerializerLookupKey) other;
      // Both classes must be non-null on the receiver, or the equals call on them throws.
      return targetClass.equals(key.targetClass) && serializedClass.equals(key.serializedClass);
   }

   @Override
   public int hashCode() {
      return Objects.hash(targetClass, serializedClass);
   }

   @Override
   public String toString() {
      // Prints, for example, "HmacParams to SerializedParams".
      return targetClass.getSimpleName() + " to " + serializedClass.getSimpleName();
   }
}
