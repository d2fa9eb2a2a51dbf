/*
 * Checks Configuration against its PropertyManager store. Values set through the shared INSTANCE
 * must read back in a newly built Configuration once the cached stores are dropped. A Chinese game
 * language must resolve by the default locale's script. The @Before step runs the manifest's
 * initializers before each test.
 */
package com.galvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import androidx.startup.InitializationProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    @Before
    public void start() {
        // The host runs the manifest's initializers (Robolectric creates providers only on demand).
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    @Test
    public void valuesReadBackAfterRestart() throws Exception {
        // Clears the cached stores first, so the setters below open a store anew instead of
        // reusing one left by another test.
        dropStores();
        Configuration.INSTANCE.setCompany("acme");
        Configuration.INSTANCE.setAgeGateU13(true);
        Configuration.INSTANCE.setOfflineMode(true);
        // A restart: the store is read again from its file and a new Configuration is built.
        dropStores();
        // setAccessible lets reflection call the constructor even if it is not public. A new
        // instance is needed because INSTANCE may still hold the values in memory.
        Constructor<Configuration> c = Configuration.class.getDeclaredConstructor();
        c.setAccessible(true);
        Configuration restarted = c.newInstance();
        assertEquals("acme", restarted.getCompany());
        assertTrue(restarted.getAgeGateU13());
        assertTrue(restarted.isOfflineMode());
    }

    /**
     * Empties PropertyManager's static instances map, so the next access has to open each store
     * again.
     */
    private static void dropStores() throws Exception {
        Field instances = PropertyManager.class.getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @Test
    public void simplifiedScriptOutsideCnResolvesToHans() {
        Locale saved = Locale.getDefault();
        // Sets a simplified script with a region other than CN. The expected zh-hans shows that
        // the script, not the region, picks the variant. The finally block restores the default so
        // other tests keep their locale.
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-HK"));
        try {
            Configuration.INSTANCE.setGameLanguage("zh");
            assertEquals("zh-hans", Configuration.INSTANCE.getGameLanguage());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
