/*
 * Keeps decoders in named buckets, each holding entries in registration order, plus a separate
 * list that fixes the order in which buckets are searched. Lookups walk the buckets in that order
 * and the entries within each, so results come back in priority order. reorder changes bucket
 * priority without touching entries, and every public method locks on the registry.
 */
package app.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

public class KeyedEntryRegistry {
	private final List bucketOrder = new ArrayList();
	private final Map buckets = new HashMap();
	
	private synchronized List getBucket(String bucketName) {
		// A bucket name joins the search order on first use, so buckets rank by first registration
		// until reorder is called.
		if (!bucketOrder.contains(bucketName)) {
			bucketOrder.add(bucketName);
		}

		List bucket = (List) buckets.get(bucketName);
		if (bucket == null) {
			bucket = new ArrayList();
			buckets.put(bucketName, bucket);
		}

		return bucket;
	}

	public synchronized void register(
			String bucketName,
			ResourceDecoder factory,
			Class modelClass,
			Class dataClass) {
		getBucket(bucketName).add(new Entry(modelClass, dataClass, factory));
	}

	public synchronized List getMatches(Class modelClass, Class dataClass) {
		List matches = new ArrayList();
		for (String bucketName : (List<String>) bucketOrder) {
			List bucket = (List) buckets.get(bucketName);
			// Names listed by reorder but never registered have no bucket and are skipped.
			if (bucket == null) {
				continue;
			}
			for (Entry entry : (List<Entry>) bucket) {
				if (entry.matches(modelClass, dataClass)) {
					matches.add(entry.factory);
				}
			}
		}

		return matches;
	}

	public synchronized List getUniqueMatches(Class modelClass, Class dataClass) {
		List uniqueClasses = new ArrayList();

		for (String bucketName : (List<String>) bucketOrder) {
			List bucket = (List) buckets.get(bucketName);
			if (bucket == null) {
				continue;
			}

			for (Entry entry : (List<Entry>) bucket) {
				if (entry.matches(modelClass, dataClass)) {
					// Returns each matching data class once, in the position of its first match.
					if (!uniqueClasses.contains(entry.dataType)) {
						uniqueClasses.add(entry.dataType);
					}
				}
			}
		}

		return uniqueClasses;
	}

	// Puts the given buckets first, keeping the remaining ones after them in their old order
	public synchronized void reorder(List bucketNames) {
		// For example, order [a, b, c] reordered with [c, x] becomes [c, x, a, b].
		List copy = new ArrayList(bucketOrder);
		bucketOrder.clear();
		for (String bucket : (List<String>) bucketNames) {
			bucketOrder.add(bucket);
		}
		for (String bucket : (List<String>) copy) {
			if (!bucketNames.contains(bucket)) {
				bucketOrder.add(bucket);
			}
		}
	}

	private static class Entry {
		private final Class registeredType;
		final Class dataType;
		final ResourceDecoder factory;

		public Entry(
				Class registeredType,
				Class dataType,
				ResourceDecoder factory) {
			this.registeredType = registeredType;
			this.dataType = dataType;
			this.factory = factory;
		}

		public boolean matches(Class modelClass, Class dataClass) {
			// Matches when the model class is the registered class or a subtype of it, and the
			// entry's data class is the requested data class or a subtype of it.
			return registeredType.isAssignableFrom(modelClass)
					&& dataClass.isAssignableFrom(dataType);
		}
	}
}
