package mac;

/**
 * Options of an HMAC: the five hash functions, then the output prefix variants.
 */
public enum HmacOption {
   /**
    * hashType takes one of the first five, and variant one of the last three.
    */
   SHA1, SHA224, SHA256, SHA384, SHA512, NO_PREFIX, PREFIX_ZERO, PREFIX_ONE
}
