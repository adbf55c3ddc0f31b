package util;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers of the crash runtime.
 */
public final class Helpers {

   /**
    * Reports a throwable that was caught and handled, under the given tag.
    */
   public static void logCatch(String tag, Throwable throwable) {
      // Logged at warning level, with the stack trace.
      Log.w(tag, "caught", throwable);
   }

   public static void logDebug(String message) {
      Log.d("CrashRuntime", message);
   }

   /**
    * HKDF (RFC 5869) with the given Mac algorithm: extracts a pseudorandom key from the input key
    * material and salt (an empty salt counts as zeros of the hash length), then expands it with
    * info to size bytes.
    */
   public static byte[] deriveKey(String macAlgorithm, byte[] ikm, byte[] salt, byte[] info, int size) throws GeneralSecurityException {
      Mac mac = Mac.getInstance(macAlgorithm);
      byte[] extractSalt = salt == null || salt.length == 0 ? new byte[mac.getMacLength()] : salt;
      mac.init(new SecretKeySpec(extractSalt, macAlgorithm));
      byte[] prk = mac.doFinal(ikm);
      // The extracted key keys every expand round.
      mac.init(new SecretKeySpec(prk, macAlgorithm));
      byte[] result = new byte[size];
      byte[] block = new byte[0];
      // Each block is HMAC(previous block, info, counter), with an empty block first. RFC 5869
      // caps size at 255 hash lengths, which is 8160 bytes for HmacSHA256. A size of 0 gives an
      // empty array.
      for (int done = 0, counter = 1; done < size; counter++) {
         mac.update(block);
         mac.update(info == null ? new byte[0] : info);
         mac.update((byte) counter);
         block = mac.doFinal();
         // The last block is cut to fit: size 40 with a 32-byte Mac takes 32 bytes, then 8.
         int n = Math.min(block.length, size - done);
         System.arraycopy(block, 0, result, done, n);
         done += n;
      }
      return result;
   }
}
