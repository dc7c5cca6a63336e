/*
 * Finds an encoder for a class by scanning registrations in order and returning the first whose
 * registered type is that class or one of its supertypes.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.Encoder;

public class TypeRegistry {
    private final List entries = new ArrayList();

    public synchronized void register(
            Class type,
            Encoder encoder) {
        entries.add(new Entry(type, encoder));
    }

    public synchronized Encoder get(Class type) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) entries.get(i);
            // Order wins over closeness: with Object registered before String, get(String) returns
            // the Object encoder. No match gives null.
            if (entry.matches(type)) {
                return entry.handler;
            }
        }
        return null;
    }

    private static final class Entry {
        private final Class registeredType;
        final Encoder handler;

        Entry(Class registeredType, Encoder handler) {
            this.registeredType = registeredType;
            this.handler = handler;
        }

        boolean matches(Class type) {
            return registeredType.isAssignableFrom(type);
        }
    }
}
