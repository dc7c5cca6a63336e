package key;

import com.bumptech.glide.util.MultiClassKey;

/**
 * Glide's MultiClassKey: equal when all three classes are equal, and reusable through set.
 */
public class ClassTripleKey extends MultiClassKey {
	public ClassTripleKey() {
	}

	public ClassTripleKey(Class first, Class second, Class third) {
		super(first, second, third);
	}
}
