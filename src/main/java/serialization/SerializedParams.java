package serialization;

/**
 * The serialized form of key parameters; registry keys name it as the wire type.
 */
public final class SerializedParams {
}
