package codec;

import com.bumptech.glide.load.ResourceDecoder;

/**
 * Glide's ResourceDecoder, as KeyedEntryRegistry keeps it per bucket.
 */
public interface EntryFactory<T, Z> extends ResourceDecoder<T, Z> {
}
