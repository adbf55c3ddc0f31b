package securestorage;

/**
 * Ciphers that wrap the storage key, with the lowest SDK level that has each.
 */
public enum KeyAlgorithm {
   RSA_ECB_PKCS1Padding(1),
   RSA_ECB_OAEPwithSHA_256andMGF1Padding(23);

   /**
    * Compared with the device SDK level; 1 means the cipher is there on every level.
    */
   public final int minSdk;

   KeyAlgorithm(int minSdk) {
      this.minSdk = minSdk;
   }
}
