/*
 * Maps an engine kind to a factory that builds it by algorithm name; CIPHER uses
 * Cipher.getInstance, and create passes on its failures.
 */
package streaming;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Factories of crypto engines by algorithm name.
 */
public enum CipherEngines {
   CIPHER(Cipher::getInstance);

   public final Engine engine;

   CipherEngines(Engine engine) {
      this.engine = engine;
   }

   public interface Engine {
      Object create(String name) throws GeneralSecurityException;
   }
}
