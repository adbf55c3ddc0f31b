/*
 * Keys a parser registry by serialized class and type id, with value equality, so two keys built
 * from the same pair find the same entry.
 */
package serialization;

import java.util.Objects;

/**
 * Registry key of a parser: the serialized class it reads and the type id.
 */
public final class ParserLookupKey {
   public final Class serializedClass;
   public final String typeId;

   public ParserLookupKey(Class serializedClass, String typeId) {
      this.serializedClass = serializedClass;
      this.typeId = typeId;
   }

   @Override
   public boolean equals(Object other) {
      if (!(other instanceof ParserLookupKey)) {
         return false;
      }
      ParserLookupKey key = (ParserLookupKey) other;
      // typeId may be null and is compared with Objects.equals, but serializedClass must be
      // non-null or this line throws.
      return serializedClass.equals(key.serializedClass) && Objects.equals(typeId, key.typeId);
   }

   @Override
   public int hashCode() {
      // Hashes the same two fields that equals compares, so equal keys land in the same hash
      // bucket.
      return Objects.hash(serializedClass, typeId);
   }

   @Override
   public String toString() {
      return serializedClass.getSimpleName() + ", typeId: " + typeId;
   }
}
