/*
 * Tests CrashRuntime, an object whose constructor argument picks its role and whose shared fields
 * payload, extra, cipherState and config hold that role's inputs and outputs. With 5 it builds
 * AES-CTR-HMAC keys, and with 6 it builds HMAC parameters. With no argument or a RegistrySnapshot
 * it is a parser and serializer registry, with a GcmHkdfStreaming it decrypts stream segments, and
 * with preferences and options it chooses storage algorithms. Each test fills the fields directly,
 * calls one method, and checks either the result or the GeneralSecurityException message through
 * fails.
 */
package app.runtime;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.Build;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import aead.*;
import bytes.ByteSequence;
import keys.KeyBytes;
import mac.*;
import securestorage.*;
import serialization.*;
import streaming.GcmHkdfStreaming;
import util.Helpers;

@RunWith(RobolectricTestRunner.class)
public class CrashRuntimeCryptoTest {

   /**
    * Passes only when call throws a GeneralSecurityException whose message contains message. If
    * call returns normally, fail throws an AssertionError, which is not an Exception, so it
    * escapes the catch and fails the test. Any other exception fails the assertTrue, with its own
    * message as the report.
    */
   private static void fails(String message, Callable<?> call) {
      try {
         call.call();
         fail("expected: " + message);
      } catch (Exception e) {
         assertTrue(e.getMessage(), e instanceof GeneralSecurityException && e.getMessage().contains(message));
      }
   }

   /**
    * The parameters expect a 16-byte AES key and a 32-byte HMAC key. aesBytes lets a test break
    * the AES size. The key material is all zeros because only its length is checked. config
    * carries the ID requirement, or null for none.
    */
   private static CrashRuntime aesBuilder(AesCtrHmacVariant variant, int aesBytes, Integer id) {
      CrashRuntime builder = new CrashRuntime(5);
      builder.payload = new AesCtrHmacParams(16, 32, variant);
      builder.extra = new KeyBytes(ByteSequence.copyOf(new byte[aesBytes]));
      builder.cipherState = new KeyBytes(ByteSequence.copyOf(new byte[32]));
      builder.config = id;
      return builder;
   }

   @Test
   public void aesKeyRules() throws Exception {
      CrashRuntime builder = aesBuilder(AesCtrHmacVariant.PREFIX_ZERO, 16, 258);
      AesCtrHmacKey key = builder.buildAesKey();
      // PREFIX_ZERO writes a 0 byte and then the ID as a big-endian int: 258 = 0x00000102 gives
      // {0,0,0,1,2}.
      assertArrayEquals(new byte[] {0, 0, 0, 1, 2}, key.outputPrefix.data);
      // The key keeps the builder's own objects, which assertSame checks, rather than copies.
      assertSame(builder.payload, key.params);
      assertSame(builder.extra, key.aesKey);
      assertSame(builder.cipherState, key.hmacKey);
      assertEquals(258, key.idRequirement.intValue());
      // PREFIX_ONE starts with 1 instead, so ID 7 gives {1,0,0,0,7}. NO_PREFIX gives an empty
      // prefix.
      assertArrayEquals(new byte[] {1, 0, 0, 0, 7}, aesBuilder(AesCtrHmacVariant.PREFIX_ONE, 16, 7).buildAesKey().outputPrefix.data);
      assertEquals(0, aesBuilder(AesCtrHmacVariant.NO_PREFIX, 16, null).buildAesKey().outputPrefix.data.length);
      // A fresh role-5 object has no payload, so the parameter check is the first to fail.
      fails("Cannot build without parameters", new CrashRuntime(5)::buildAesKey);
      CrashRuntime noKey = aesBuilder(AesCtrHmacVariant.NO_PREFIX, 16, null);
      noKey.cipherState = null;
      fails("Cannot build without key material", noKey::buildAesKey);
      fails("AES key size mismatch", aesBuilder(AesCtrHmacVariant.NO_PREFIX, 32, null)::buildAesKey);
      CrashRuntime shortHmac = aesBuilder(AesCtrHmacVariant.NO_PREFIX, 16, null);
      shortHmac.cipherState = new KeyBytes(ByteSequence.copyOf(new byte[16]));
      fails("HMAC key size mismatch", shortHmac::buildAesKey);
      // The prefixed variants need an ID, and NO_PREFIX refuses one. Both mismatches are rejected.
      fails("Cannot create key without ID requirement with parameters with ID requirement",
            aesBuilder(AesCtrHmacVariant.PREFIX_ONE, 16, null)::buildAesKey);
      fails("Cannot create key with ID requirement with parameters without ID requirement",
            aesBuilder(AesCtrHmacVariant.NO_PREFIX, 16, 7)::buildAesKey);
   }

   /**
    * Each input is boxed, so that null can stand for "not set". HmacOption holds both hash types
    * and variants, so a variant can be passed in the hash slot.
    */
   private static CrashRuntime hmacBuilder(Integer keySize, Integer tagSize, HmacOption hash, HmacOption variant) {
      CrashRuntime builder = new CrashRuntime(6);
      builder.payload = keySize;
      builder.extra = tagSize;
      builder.cipherState = hash;
      builder.config = variant;
      return builder;
   }

   @Test
   public void hashParamsRules() throws Exception {
      HmacParams params = hmacBuilder(32, 16, HmacOption.SHA256, HmacOption.PREFIX_ONE).buildHashParams();
      assertEquals(HmacOption.SHA256, params.hashType);
      assertEquals(HmacOption.PREFIX_ONE, params.variant);
      fails("key size is not set", hmacBuilder(null, 16, HmacOption.SHA1, HmacOption.NO_PREFIX)::buildHashParams);
      fails("tag size is not set", hmacBuilder(32, null, HmacOption.SHA1, HmacOption.NO_PREFIX)::buildHashParams);
      fails("hash type is not set", hmacBuilder(32, 16, null, HmacOption.NO_PREFIX)::buildHashParams);
      fails("variant is not set", hmacBuilder(32, 16, HmacOption.SHA1, null)::buildHashParams);
      // The lower bounds are 16 bytes for the key and 10 bytes for the tag.
      fails("Invalid key size in bytes 15; must be at least 16 bytes", hmacBuilder(15, 16, HmacOption.SHA1, HmacOption.NO_PREFIX)::buildHashParams);
      fails("Invalid tag size in bytes 9; must be at least 10 bytes", hmacBuilder(32, 9, HmacOption.SHA512, HmacOption.NO_PREFIX)::buildHashParams);
      HmacOption[] hashes = {HmacOption.SHA1, HmacOption.SHA224, HmacOption.SHA256, HmacOption.SHA384, HmacOption.SHA512};
      // These are the digest lengths in bytes of each hash. A tag one byte longer is rejected; for
      // example, SHA256 with 33 gives "Invalid tag size in bytes 33; can be at most 32 bytes for
      // SHA256".
      int[] most = {20, 28, 32, 48, 64};
      for (int i = 0; i < hashes.length; i++) {
         fails("Invalid tag size in bytes " + (most[i] + 1) + "; can be at most " + most[i] + " bytes for " + hashes[i],
               hmacBuilder(32, most[i] + 1, hashes[i], HmacOption.NO_PREFIX)::buildHashParams);
      }
      // A variant passed as the hash type falls through to the unknown-hash error.
      fails("unknown hash type; must be SHA256, SHA384 or SHA512", hmacBuilder(32, 16, HmacOption.PREFIX_ONE, HmacOption.NO_PREFIX)::buildHashParams);
   }

   @Test
   public void registryTakesEqualDuplicatesOnly() throws Exception {
      CrashRuntime registry = new CrashRuntime();
      ParamsParser parser = new ParamsParser("type.a");
      // Registering the same instance again is accepted. A new instance for the same type id or
      // class counts as non-equal and is refused.
      registry.registerParser(parser);
      registry.registerParser(parser);
      fails("non-equal parser", () -> { registry.registerParser(new ParamsParser("type.a")); return null; });
      ParamsSerializer serializer = new ParamsSerializer(String.class);
      registry.registerSerializer(serializer);
      registry.registerSerializer(serializer);
      fails("non-equal serializer", () -> { registry.registerSerializer(new ParamsSerializer(String.class)); return null; });

      RegistrySnapshot snapshot = new RegistrySnapshot();
      KeyMaterialParser keyParser = new KeyMaterialParser("type.a");
      KeyMaterialSerializer keySerializer = new KeyMaterialSerializer(String.class);
      // copy exposes its key parser map through config and its key serializer map through
      // cipherState. The raw Map casts are needed because those fields are untyped.
      CrashRuntime copy = new CrashRuntime(snapshot);
      copy.registerKeyParser(keyParser);
      copy.registerKeySerializer(keySerializer);
      snapshot.keyParsers.putAll((Map) copy.config);
      snapshot.keySerializers.putAll((Map) copy.cipherState);
      // restored starts from the snapshot filled with copy's entries. Re-adding the same objects
      // passes, while new instances are refused just as direct registrations are.
      CrashRuntime restored = new CrashRuntime(snapshot);
      restored.registerKeyParser(keyParser);
      restored.registerKeySerializer(keySerializer);
      fails("non-equal parser", () -> { restored.registerKeyParser(new KeyMaterialParser("type.a")); return null; });
      fails("non-equal serializer", () -> { restored.registerKeySerializer(new KeyMaterialSerializer(String.class)); return null; });
   }

   @Test
   public void decryptsSegmentsOfAStream() throws Exception {
      byte[] ikm = new byte[32];
      byte[] salt = new byte[16];
      byte[] prefix = new byte[7];
      // The input key material is the bytes 0 to 31, and the salt and nonce prefix each get one
      // nonzero byte, so neither is all zeros.
      for (int i = 0; i < 32; i++) ikm[i] = (byte) i;
      salt[3] = 9;
      prefix[0] = 5;
      byte[] aad = "aad".getBytes("UTF-8");
      GcmHkdfStreaming streaming = new GcmHkdfStreaming(ikm, "HmacSHA256", 16);
      // The header is 1 length byte, 16 salt bytes and 7 prefix bytes, which is 24 in all, and its
      // first byte states that length.
      ByteBuffer header = ByteBuffer.allocate(24).put((byte) 24).put(salt).put(prefix);

      // a segment encrypted under the HKDF key and the segment's nonce
      Cipher encrypt = Cipher.getInstance("AES/GCM/NoPadding");
      // The segment key is 16 bytes from HKDF with HMAC-SHA256 over the key material and salt,
      // with aad as the info. The nonce is built from the prefix, segment index 3 and the
      // last-segment flag.
      encrypt.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Helpers.deriveKey("HmacSHA256", ikm, salt, aad, 16), "AES"),
            GcmHkdfStreaming.segmentParams(prefix, 3, true));
      byte[] ciphertext = encrypt.doFinal("segment three".getBytes("UTF-8"));

      CrashRuntime decrypter = new CrashRuntime(streaming);
      // duplicate().flip() hands over bytes 0 to 24 for reading while header keeps its own
      // position, so it can be reused below.
      decrypter.initDecryptor((ByteBuffer) header.duplicate().flip(), aad);
      ByteBuffer plain = ByteBuffer.allocate(64);
      // Decryption writes into plain and advances its position by the plaintext length, so bytes 0
      // to position are the recovered text.
      decrypter.decryptChunk(ByteBuffer.wrap(ciphertext), 3, true, plain);
      assertEquals("segment three", new String(plain.array(), 0, plain.position(), "UTF-8"));

      // Flipping one ciphertext bit breaks the GCM tag, so the same call must now throw
      // AEADBadTagException.
      ciphertext[2] ^= 1;
      try {
         decrypter.decryptChunk(ByteBuffer.wrap(ciphertext), 3, true, ByteBuffer.allocate(64));
         fail();
      } catch (AEADBadTagException expected) {
      }
      // A 23-byte buffer is refused for its length alone.
      fails("Invalid header length", () -> { decrypter.initDecryptor(ByteBuffer.allocate(23), aad); return null; });
      // The absolute put leaves the position alone. The header is still 24 bytes, but its length
      // byte now says 23, and that mismatch is refused as invalid ciphertext.
      header.put(0, (byte) 23);
      fails("Invalid ciphertext", () -> { decrypter.initDecryptor((ByteBuffer) header.duplicate().flip(), aad); return null; });
   }

   @Test
   public void storageAlgorithmsFallBackBelowTheirSdk() {
      SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("secure", 0);
      // The saved storage algorithm comes from this preferences key, with the key algorithm left
      // unsaved.
      preferences.edit().putString("FlutterSecureSAlgorithmStorage", "AES_GCM_NoPadding").commit();
      Map options = new HashMap();
      options.put("keyCipherAlgorithm", "RSA_ECB_OAEPwithSHA_256andMGF1Padding");
      options.put("storageCipherAlgorithm", "AES_GCM_NoPadding");
      CrashRuntime choice = new CrashRuntime(preferences, options);
      // payload and extra are the algorithms currently in use. Because no key algorithm is saved,
      // the key falls back to RSA_ECB_PKCS1Padding, while storage uses the saved GCM. cipherState
      // and config are the requested algorithms.
      assertEquals(KeyAlgorithm.RSA_ECB_PKCS1Padding, choice.payload);
      assertEquals(StorageAlgorithm.AES_GCM_NoPadding, choice.extra);
      assertEquals(KeyAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding, choice.cipherState);
      assertEquals(StorageAlgorithm.AES_GCM_NoPadding, choice.config);

      int sdk = Build.VERSION.SDK_INT;
      // SDK_INT is a static final field, so it can only be changed through ReflectionHelpers. It
      // is restored in finally so that later tests see the real level.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
      try {
         CrashRuntime old = new CrashRuntime(preferences, options);
         // At SDK 22 the requested OAEP key and GCM storage both drop back to PKCS1 and CBC.
         assertEquals(KeyAlgorithm.RSA_ECB_PKCS1Padding, old.cipherState);
         assertEquals(StorageAlgorithm.AES_CBC_PKCS7Padding, old.config);
      } finally {
         ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
      }
   }
}
