package aead;

/**
 * Output prefix of an AES-CTR-HMAC key: none, or a marker byte 0 or 1 followed by the key id.
 */
public enum AesCtrHmacVariant {
   /**
    * The two prefix variants differ only in their marker byte; both carry the key id.
    */
   NO_PREFIX, PREFIX_ZERO, PREFIX_ONE
}
