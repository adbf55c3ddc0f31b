package aead;

import bytes.ByteSequence;
import keys.KeyBytes;

/**
 * An AES-CTR-HMAC key, made by the key builder once its parameters and key material check out:
 * the parameters, both keys, the id (null without a prefix) and the output prefix built from it.
 */
public final class AesCtrHmacKey {
   public final AesCtrHmacParams params;
   public final KeyBytes aesKey;
   public final KeyBytes hmacKey;
   /**
    * Boxed so that a key without a prefix can hold null.
    */
   public final Integer idRequirement;
   public final ByteSequence outputPrefix;

   /**
    * Checks nothing itself; sizes, id and prefix must already agree with params when this runs.
    */
   public AesCtrHmacKey(AesCtrHmacParams params, KeyBytes aesKey, KeyBytes hmacKey, Integer idRequirement, ByteSequence outputPrefix) {
      this.params = params;
      this.aesKey = aesKey;
      this.hmacKey = hmacKey;
      this.idRequirement = idRequirement;
      this.outputPrefix = outputPrefix;
   }
}
