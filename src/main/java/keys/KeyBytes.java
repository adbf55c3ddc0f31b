/*
 * Holds secret key material as a ByteSequence in one public final field.
 */
package keys;

import bytes.ByteSequence;

/**
 * Secret key material.
 */
public final class KeyBytes {
   public final ByteSequence material;

   public KeyBytes(ByteSequence material) {
      this.material = material;
   }
}
