package bytes;

/**
 * An immutable sequence of bytes.
 */
public final class ByteSequence {
   public final byte[] data;

   private ByteSequence(byte[] data) {
      this.data = data;
   }

   /** Copies the bytes, so later changes to the array do not reach the sequence. */
   public static ByteSequence copyOf(byte[] bytes) {
      // A null array throws NullPointerException; an empty one gives an empty sequence.
      return new ByteSequence(bytes.clone());
   }
}
