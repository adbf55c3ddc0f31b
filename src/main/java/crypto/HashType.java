package crypto;

/**
 * Hash functions; the order is the one CommonUtils.hmacAlgorithm maps by ordinal.
 */
public enum HashType {
   /**
    * Reordering or inserting values shifts ordinals and breaks the mapping in
    * CommonUtils.hmacAlgorithm.
    */
   UNKNOWN_HASH,
   SHA1,
   SHA384,
   SHA256,
   SHA512,
   SHA224
}
