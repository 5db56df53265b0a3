package com.belvelio.sasa.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Test runner for screens that show the app's map (the sun.mappal package): Robolectric loads no "sun." class into
 * its sandbox, so the map's views would extend the JVM's View instead of the sandbox's. This runner has the sandbox
 * load sun.mappal as it loads the app's other classes; everything else is RobolectricTestRunner's.
 */
public class MapTestRunner extends RobolectricTestRunner {

    public MapTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        try {
            return new WithMaps(super.createClassLoaderConfig(method));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class WithMaps extends InstrumentationConfiguration {

        @SuppressWarnings("unchecked")
        WithMaps(InstrumentationConfiguration base) throws ReflectiveOperationException {
            super((Map<String, String>) field(base, "classNameTranslations"), (Collection) field(base, "interceptedMethods"),
                    (Collection<String>) field(base, "instrumentedPackages"), (Collection<String>) field(base, "instrumentedClasses"),
                    (Collection<String>) field(base, "classesToNotAcquire"), (Collection<String>) field(base, "packagesToNotAcquire"),
                    (Collection<String>) field(base, "classesToNotInstrument"), (Collection<String>) field(base, "packagesToNotInstrument"),
                    (String) field(base, "classesToNotInstrumentRegex"));
        }

        private static Object field(InstrumentationConfiguration base, String name) throws ReflectiveOperationException {
            Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(base);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("sun.mappal.") || super.shouldAcquire(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof WithMaps && super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + 1;
        }
    }
}
