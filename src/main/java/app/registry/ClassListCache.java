/*
 * Caches lists by a model, data and resource class triple, and guards the map with its own lock.
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClassListCache {
	// Holds one reusable lookup key to avoid allocating on every query
	private final AtomicReference keyHolder = new AtomicReference();
	private final ArrayMap cache = new ArrayMap<>();

	public List get(
			Class modelClass, Class dataClass, Class resourceClass) {
		// Taking the shared key and clearing the holder means two threads never change one key. A
		// thread that finds the key taken allocates its own.
		MultiClassKey key = (MultiClassKey) keyHolder.getAndSet(null);
		if (key == null) {
			key = new MultiClassKey(modelClass, dataClass, resourceClass);
		} else {
			key.set(modelClass, dataClass, resourceClass);
		}

		List results;
		synchronized (cache) {
			results = (List) cache.get(key);
		}
		keyHolder.set(key);
		return results;
	}

	public void put(
			Class modelClass, Class dataClass, Class resourceClass,
			List result) {
		synchronized (cache) {
			// A fresh key is stored because the borrowed key keeps being changed.
			cache.put(new MultiClassKey(modelClass, dataClass, resourceClass), result);
		}
	}
}
