package streaming;

import java.nio.ByteBuffer;

import javax.crypto.spec.GCMParameterSpec;

/**
 * Streaming AES-GCM whose segment key is derived by HKDF. A stream starts with a header: one byte
 * holding the header length, a salt of keySizeInBytes bytes and a 7-byte nonce prefix.
 */
public final class GcmHkdfStreaming {
   public final String hkdfAlgorithm;
   public final byte[] keyMaterial;
   public final int keySizeInBytes;

   /** hkdfAlgorithm is a Mac name such as "HmacSHA256"; keySizeInBytes is 16 or 32. */
   public GcmHkdfStreaming(byte[] keyMaterial, String hkdfAlgorithm, int keySizeInBytes) {
      // Cloned, so later changes to the caller's array do not alter the key.
      this.keyMaterial = keyMaterial.clone();
      this.hkdfAlgorithm = hkdfAlgorithm;
      this.keySizeInBytes = keySizeInBytes;
   }

   public int headerLength() {
      // Length byte, salt and nonce prefix: 1 + 16 + 7 = 24 for a 16-byte key, 40 for a 32-byte
      // key.
      return 1 + keySizeInBytes + 7;
   }

   /**
    * GCM parameters of one segment: a 128-bit tag and the 12-byte nonce made of the 7-byte
    * prefix, the segment number (4 bytes, big-endian) and 1 for the last segment, else 0.
    */
   public static GCMParameterSpec segmentParams(byte[] prefix, int segmentNumber, boolean last) {
      ByteBuffer nonce = ByteBuffer.allocate(12);
      // prefix must be exactly 7 bytes; a longer one overflows the 12-byte buffer.
      nonce.put(prefix);
      nonce.putInt(segmentNumber);
      // Part of the nonce, so decrypting with the wrong last flag fails the tag check.
      nonce.put((byte) (last ? 1 : 0));
      return new GCMParameterSpec(128, nonce.array());
   }
}
