/*
 * Checks the HerculesInitializer that the manifest's initializers register as the HiveHercules
 * module. When the game's activity starts, it hands ProviderHercules the device's ANDROID_ID. If
 * the native library is missing, the activity finishes. On each sign-in it passes on the player
 * id: vid when set, uid otherwise. @Before puts the device id, a system feature and an empty
 * account in place before the initializers run.
 */
package com.galvivo.hercules

import android.content.pm.FeatureInfo
import android.provider.Settings
import androidx.startup.InitializationProvider
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.standalone.HiveLifecycle
import com.sg.talroro.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import java.io.File

/** The security module at the game's start: the host runs HerculesInitializer, and the stand-in
 * Hercules library (target/native, on java.library.path) gets the ids. */
@RunWith(RobolectricTestRunner::class)
class HerculesInitializerTest {
    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Shadows.shadowOf(app.packageManager).addSystemAvailableFeature(FeatureInfo())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-42")
        // Starts from a fresh account so nothing signed in by an earlier test carries over.
        HiveLifecycle.account = HiveLifecycle.HiveAccount()
        // The host runs the manifest's initializers (Robolectric creates providers only on demand).
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    @Test
    fun startLoadsHerculesAndGivesItTheDeviceIdOnceInitializationFinished() {
        assertTrue("run by the host at start", HiveModuleManager.getHiveModule(HiveHercules::class.java.name) is HerculesInitializer)

        // Setting up the game's activity is what triggers the handover, so the device id is
        // checked only after setup.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertEquals("device-42", ProviderHercules.getDeviceId())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun herculesMissingEndsTheApp() {
        // Finds the library file in java.library.path, named for this platform by mapLibraryName.
        // Renaming it away makes loading fail, and the finally block renames it back so other
        // tests still find it.
        val library = File(System.getProperty("java.library.path"), System.mapLibraryName("Hercules"))
        val away = File(library.path + ".away")
        assertTrue(library.renameTo(away))
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            assertTrue(activity.isFinishing)
        } finally {
            away.renameTo(library)
        }
    }

    @Test
    fun signInHandsHerculesThePlayerIdVidElseUid() {
        Robolectric.buildActivity(Activity::class.java).setup()

        HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount(uid = "1001", vid = "2002"))
        assertEquals("2002", ProviderHercules.getPlayerId())
        // An empty vid counts as absent, so the uid is passed instead.
        HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount(uid = "1003", vid = ""))
        assertEquals("1003", ProviderHercules.getPlayerId())
    }
}
