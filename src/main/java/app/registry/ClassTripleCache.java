package app.registry;

import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import convert.Converter;
import key.ClassTripleKey;
import pipeline.Pipeline;
import pipeline.PipelineStep;

public class ClassTripleCache {
	// Stored in place of null so that a cached "no result" can be told apart from a miss
	private static final Pipeline EMPTY_RESULT =
			new Pipeline(Object.class, Object.class, Object.class,
					Collections.singletonList(
							new PipelineStep(Object.class, Object.class, Object.class,
									Collections.emptyList(), new Converter(), null)), null);
	private final ArrayMap cache = new ArrayMap<>();
	// Holds one reusable lookup key to avoid allocating on every query
	private final AtomicReference keyHolder = new AtomicReference<>();

	/**
	 * getAndSet(null) claims the shared key, so two threads never mutate one instance. A thread
	 * finding it taken builds its own.
	 */
	private ClassTripleKey takeKey(Class dataClass,
							   Class resourceClass, Class transcodeClass) {
		ClassTripleKey localKey = (ClassTripleKey) keyHolder.getAndSet(null);
		if (localKey == null) {
			localKey = new ClassTripleKey();
		}
		localKey.set(dataClass, resourceClass, transcodeClass);
		return localKey;
	}

	public Pipeline get(Class dataClass, Class resourceClass,
													Class transcodeClass) {
		ClassTripleKey key = takeKey(dataClass, resourceClass, transcodeClass);
		final Pipeline result;
		synchronized (cache) {
			result = (Pipeline) cache.get(key);
		}
		// The key is handed back only after the lookup ends. The map never holds this instance, so
		// reusing it is harmless.
		keyHolder.set(key);
		return result;
	}

	/**
	 * Tells a cached "no result" apart from a plain miss, which get reports as null.
	 */
	public boolean isEmptyResult(Pipeline result) {
		return EMPTY_RESULT.equals(result);
	}

	public void put(
			Class dataClass,
			Class resourceClass,
			Class transcodeClass,
			Pipeline result) {
		synchronized (cache) {
			// A fresh key is stored because the pooled one is overwritten on the next get.
			cache.put(
					new ClassTripleKey(dataClass, resourceClass, transcodeClass),
					result == null ? EMPTY_RESULT : result);
		}
	}
}
