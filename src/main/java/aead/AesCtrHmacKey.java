package aead;

/**
 * An AES-CTR-HMAC key, made by the key builder once its parameters and key material check out.
 */
public final class AesCtrHmacKey {
}
