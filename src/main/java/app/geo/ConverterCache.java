/*
 * Holds a ConverterRegistry, an AtomicReference slot and a shared DEFAULT ConverterSet whose three
 * types are all Object, with a single ConverterInfo built from Factory(0).
 */
package app.geo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import collection.ConverterRegistry;
import engine.ConverterInfo;
import engine.ConverterSet;
import transcode.Factory;

public final class ConverterCache {

    public final ConverterRegistry converters = new ConverterRegistry();

    public static final ConverterSet DEFAULT;

    /**
     * Starts as null, and nothing in this class sets it.
     */
    public final AtomicReference cache = new AtomicReference();

    static {
        DEFAULT = new ConverterSet(Object.class, Object.class, Object.class, Collections.singletonList(new ConverterInfo(Object.class, Object.class, Object.class, Collections.emptyList(), new Factory(0), null)), null);
    }
}
