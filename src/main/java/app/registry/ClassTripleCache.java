/*
 * Caches LoadPath results per data, resource and transcode class triple, reusing one lookup key
 * across calls. get returns null on a miss and returns the sentinel when a null was cached.
 * Callers tell the two apart with isEmptyResult.
 */
package app.registry;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

public class ClassTripleCache {
	// Stored in place of null so that a cached "no result" can be told apart from a miss
	private static final LoadPath EMPTY_RESULT =
			new LoadPath(Object.class, Object.class, Object.class,
					Collections.singletonList(
							new DecodePath(Object.class, Object.class, Object.class,
									Collections.emptyList(), new UnitTranscoder(), null)), null);
	private final ArrayMap cache = new ArrayMap<>();
	// Holds one reusable lookup key to avoid allocating on every query
	private final AtomicReference keyHolder = new AtomicReference<>();

	private MultiClassKey takeKey(Class dataClass,
							   Class resourceClass, Class transcodeClass) {
		// getAndSet(null) hands the key to one caller at a time. When another caller holds it, a
		// new key is made.
		MultiClassKey localKey = (MultiClassKey) keyHolder.getAndSet(null);
		if (localKey == null) {
			localKey = new MultiClassKey();
		}
		localKey.set(dataClass, resourceClass, transcodeClass);
		return localKey;
	}

	public LoadPath get(Class dataClass, Class resourceClass,
													Class transcodeClass) {
		MultiClassKey key = takeKey(dataClass, resourceClass, transcodeClass);
		final LoadPath result;
		synchronized (cache) {
			result = (LoadPath) cache.get(key);
		}
		// The key goes back to the holder only after the lookup, ready for the next caller.
		keyHolder.set(key);
		return result;
	}

	public boolean isEmptyResult(LoadPath result) {
		return EMPTY_RESULT.equals(result);
	}

	public void put(
			Class dataClass,
			Class resourceClass,
			Class transcodeClass,
			LoadPath result) {
		synchronized (cache) {
			cache.put(
					new MultiClassKey(dataClass, resourceClass, transcodeClass),
					result == null ? EMPTY_RESULT : result);
		}
	}
}
