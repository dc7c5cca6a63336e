/*
 * Unit checks for several small infrastructure types: the class-keyed caches, the keyed and
 * type-ordered registries, the trace sink and scope singletons, and a Glide module's default
 * behaviour. Each test builds its own instance, so no state passes between them. Reflection
 * reaches the private static root context and the Scope singleton.
 */
package storage;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import app.glide.ConfigurableModule;
import app.registry.ClassListCache;
import app.registry.ClassTripleCache;
import app.registry.KeyedEntryRegistry;
import app.registry.TypeRegistry;
import app.trace.EventSink;
import app.trace.NamedTimestamp;
import app.trace.Scope;

import static org.junit.Assert.*;

/** The registry caches and registries, the trace sink and scope, the Glide module defaults. */
@RunWith(RobolectricTestRunner.class)
public class RegistryTest {

    /**
     * A decoder that accepts everything and decodes nothing. Its instances serve only as distinct
     * entries whose order the registry test can observe.
     */
    static class Factory implements ResourceDecoder<Object, Object> {
        @Override public boolean handles(Object source, Options options) { return true; }
        @Override public Resource<Object> decode(Object source, int width, int height, Options options) { return null; }
    }

    /**
     * Exposes the sink's `start` and `currentTick` to the test through `defaults`.
     */
    static class Sink extends EventSink {
        Sink(NamedTimestamp root) { super(root); }
        Object[] defaults() { return new Object[]{start("task", 1), currentTick()}; }
    }

    @Test
    public void classListCache() {
        ClassListCache cache = new ClassListCache();
        assertNull(cache.get(String.class, Integer.class, Long.class));
        List<Class<?>> found = List.of(Object.class);
        cache.put(String.class, Integer.class, Long.class, found);
        assertSame(found, cache.get(String.class, Integer.class, Long.class));
        // The same three classes in another order must miss, which proves the key is an ordered
        // triple.
        assertNull(cache.get(String.class, Long.class, Integer.class));      // the order of the classes counts
    }

    @Test
    public void classTripleCache() {
        ClassTripleCache cache = new ClassTripleCache();
        assertNull(cache.get(String.class, Integer.class, Long.class));
        cache.put(String.class, Integer.class, Long.class, null);          // a cached "none" is not a miss
        assertTrue(cache.isEmptyResult(cache.get(String.class, Integer.class, Long.class)));
        // A real LoadPath with one DecodePath holding no decoders and a unit transcoder. It is the
        // smallest value that is a genuine result rather than the cached "none".
        LoadPath path = new LoadPath(Object.class, Object.class, Object.class, List.of(new DecodePath(Object.class, Object.class,
                Object.class, Collections.emptyList(), new UnitTranscoder(), null)), null);
        cache.put(Object.class, Object.class, Object.class, path);
        assertSame(path, cache.get(Object.class, Object.class, Object.class));
        assertFalse(cache.isEmptyResult(path));
    }

    @Test
    public void keyedEntryRegistry() {
        KeyedEntryRegistry registry = new KeyedEntryRegistry();
        ResourceDecoder a = new Factory(), b = new Factory(), c = new Factory();
        registry.register("first", a, Object.class, FileInputStream.class);
        registry.register("second", b, String.class, InputStream.class);
        registry.register("first", c, Integer.class, InputStream.class);
        // model: a subtype of the registered one; data: the entry's type a subtype of the asked one
        assertEquals(List.of(a, b), registry.getMatches(String.class, InputStream.class));
        // b's data type InputStream is not a subtype of the asked FileInputStream, so only a
        // matches.
        assertEquals(List.of(a), registry.getMatches(String.class, FileInputStream.class));
        registry.reorder(List.of("second", "unknown"));
        registry.register("second", b, String.class, InputStream.class);
        // Reordering puts "second" first. The unknown name adds no entries. Registering b again
        // makes that bucket b, b, so the matches become [b, b, a].
        assertEquals(List.of(b, b, a), registry.getMatches(String.class, InputStream.class));
        // Yields the distinct data classes of the matches in match order: InputStream from b, then
        // FileInputStream from a.
        assertEquals(List.of(InputStream.class, FileInputStream.class), registry.getUniqueMatches(String.class, InputStream.class));
    }

    @Test
    public void typeRegistry() {
        TypeRegistry registry = new TypeRegistry();
        assertNull(registry.get(String.class));
        Encoder text = (data, file, options) -> true, any = (data, file, options) -> false;
        registry.register(CharSequence.class, text);
        registry.register(Object.class, any);
        registry.register(String.class, any);                                // later, so never reached for String
        // The lookup returns the first registration whose class is assignable from the asked one.
        // CharSequence was registered before Object, so String resolves to text.
        assertSame(text, registry.get(String.class));
        assertSame(any, registry.get(Integer.class));
    }

    @Test
    public void traceAndGlideModuleDefaults() throws Exception {
        Field root = EventSink.class.getDeclaredField("rootContext");
        root.setAccessible(true);
        // The sink is built on the shared root context, and `start` returns that same root.
        Object[] defaults = new Sink((NamedTimestamp) root.get(null)).defaults();
        assertSame(root.get(null), defaults[0]);
        assertNotNull(defaults[1]);
        // The constructor rejects a null root with an AssertionError.
        assertThrows(AssertionError.class, () -> new Sink(null));

        Field instance = Scope.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // The singleton is a closeable; try-with-resources closes it after the non-null check.
        try (Scope scope = (Scope) instance.get(null)) {
            assertNotNull(scope);
        }

        ConfigurableModule module = new ConfigurableModule() { };
        assertTrue(module.isManifestParsingEnabled());
        // Neither call may throw, even with a fresh builder or with null Glide and registry
        // arguments.
        module.applyOptions(RuntimeEnvironment.getApplication(), new GlideBuilder());
        module.registerComponents(RuntimeEnvironment.getApplication(), null, null);
    }
}
