package aead;

/**
 * Parameters of an AES-CTR-HMAC key: the key sizes in bytes and the output prefix variant.
 */
public final class AesCtrHmacParams {
   /**
    * Stored as given; nothing here checks the range, so the builder must.
    */
   public final int aesKeySize;
   public final int hmacKeySize;
   public final AesCtrHmacVariant variant;

   public AesCtrHmacParams(int aesKeySize, int hmacKeySize, AesCtrHmacVariant variant) {
      this.aesKeySize = aesKeySize;
      this.hmacKeySize = hmacKeySize;
      this.variant = variant;
   }
}
