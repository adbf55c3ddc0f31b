package mac;

/**
 * Checked HMAC parameters: key and tag sizes in bytes, output prefix variant and hash.
 */
public final class HmacParams {
   public final int keySizeBytes;
   public final int tagSizeBytes;
   public final HmacOption variant;
   public final HmacOption hashType;

   /**
    * Values are stored as given; this constructor checks no size and no pairing of options.
    */
   public HmacParams(int keySizeBytes, int tagSizeBytes, HmacOption variant, HmacOption hashType) {
      this.keySizeBytes = keySizeBytes;
      this.tagSizeBytes = tagSizeBytes;
      this.variant = variant;
      this.hashType = hashType;
   }
}
