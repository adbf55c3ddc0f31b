package serialization;

/**
 * The serialized form of key material; registry keys name it as the wire type.
 */
public final class SerializedKeyMaterial {
}
