package codec;

/**
 * Glide's Encoder, as TypeRegistry keeps it per type.
 */
public interface Encoder<T> extends com.bumptech.glide.load.Encoder<T> {
}
