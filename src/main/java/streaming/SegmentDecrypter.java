package streaming;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * Decrypts a stream segment by segment, after reading the stream's header.
 */
public interface SegmentDecrypter {
   /**
    * Called once, before any decryptChunk; it reads the salt and nonce prefix from header.
    */
   void initDecryptor(ByteBuffer header, byte[] associatedData) throws GeneralSecurityException;

   void decryptChunk(ByteBuffer ciphertext, int segmentNumber, boolean lastSegment, ByteBuffer plaintext) throws GeneralSecurityException;
}
