package securestorage;

/**
 * Ciphers that encrypt stored values, with the lowest SDK level that has each.
 */
public enum StorageAlgorithm {
   AES_CBC_PKCS7Padding(1),
   AES_GCM_NoPadding(23);

   /**
    * Compared with the device SDK level; 1 means the cipher is there on every level.
    */
   public final int minSdk;

   StorageAlgorithm(int minSdk) {
      this.minSdk = minSdk;
   }
}
