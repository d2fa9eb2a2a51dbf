/*
 * Tests Google and Google Play Games sign-in through AuthV4ProviderAdapter and checks the
 * ResultAPI each path reports. The @Before step adds a feature, installs a package named like Play
 * services, turns the credential service off, runs the androidx.startup initializers and keeps the
 * game's ActivityController so a test can recreate the activity. The login helper polls the main
 * looper until the answer arrives. Each test sets Configuration before the login it affects.
 */
package com.galvivo.authv4.provider

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.FeatureInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.startup.InitializationProvider
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.sg.talroro.Activity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager

/** Google and Google Play Games sign-in through the adapter, on the modules the host's start
 * registers: a device with Google Play services, but no credential provider and no games service. */
@RunWith(RobolectricTestRunner::class)
class GoogleProvidersTest {
    /**
     * The controller, not just the activity, is kept so recreate() can replace the activity and
     * get() can return the new one.
     */
    private lateinit var game: ActivityController<Activity>

    @Before
    fun start() {
        val device = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        device.addSystemAvailableFeature(FeatureInfo())
        val gms = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        // Installing a package named com.google.android.gms is what the tests treat as Play
        // services being present.
        device.installPackage(PackageInfo().apply { packageName = gms.packageName; applicationInfo = gms })
        // No credential service on the device (Robolectric's would never answer): the credential
        // manager looks for a provider library, and the app carries none.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        game = Robolectric.buildActivity(Activity::class.java).setup()
    }

    private fun login(type: AuthV4.ProviderType): ResultAPI {
        var answer: ResultAPI? = null
        AuthV4ProviderAdapter.login(type, object : AuthV4ProviderAdapter.ProviderLoginListener {
            override fun onProviderLoginListener(result: ResultAPI) { answer = result }
        })
        // Waits up to 10 s of wall time, running the looper every 10 ms. If nothing arrives,
        // answer!! throws.
        val end = System.currentTimeMillis() + 10000
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return answer!!
    }

    @Test
    fun googleSignInReportsTheCredentialManagersAnswer() {
        // The credential sign-in path is chosen by this flag and needs the server client id set on
        // the next line.
        Configuration.useGoogleCredentialSignIn = true
        Configuration.providers = JSONObject().put("google", JSONObject().put("@serverClientId", "1-test.apps.googleusercontent.com"))
        val result = login(AuthV4.ProviderType.GOOGLE)
        assertEquals(ResultAPI.Code.AuthV4GoogleResponseFailLogin, result.code)
        // The result message is the failure text, and it also serves as the assertion message when
        // the check fails.
        assertTrue(result.message, result.message.contains("failed : GetCredentialException(getCredentialAsync no provider"))
    }

    @Test
    fun playGamesSignInReportsAMissingKeyThenNotAuthenticated() {
        // Before any googleplaygames serverClientId is configured, login reports "Provisional key
        // does not exist.".
        assertEquals("Provisional key does not exist.", login(AuthV4.ProviderType.GOOGLE_PLAY_GAMES).message)
        Configuration.providers = JSONObject().put("googleplaygames", JSONObject().put("@serverClientId", "1-test.apps.googleusercontent.com"))
        val result = login(AuthV4.ProviderType.GOOGLE_PLAY_GAMES)
        // With a key but no games service, the sign-in is reported as a cancel.
        assertEquals(ResultAPI.Code.AuthV4ProviderLoginCancel, result.code)
    }

    @Test
    fun playGamesSignInWithoutPlayServicesReportsItAndShowsThePromptOnTheCurrentActivity() {
        // A first sign-in, then a rotation recreates the game's activity.
        login(AuthV4.ProviderType.GOOGLE_PLAY_GAMES)
        // Recreating replaces the activity, so the prompt must attach to the new instance and not
        // the first one.
        game.recreate()
        // Removing the package makes Play services unavailable for the next sign-in.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).removePackage("com.google.android.gms")
        Configuration.providers = JSONObject().put("googleplaygames", JSONObject().put("@serverClientId", "1-test.apps.googleusercontent.com"))
        assertEquals("Google Play Services not available.", login(AuthV4.ProviderType.GOOGLE_PLAY_GAMES).message)
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        // The test walks the ContextWrapper baseContext chain until a context is not a wrapper.
        // The recreated game activity must appear somewhere in that chain.
        assertTrue(generateSequence(prompt.context) { (it as? ContextWrapper)?.baseContext }.contains(game.get()))
    }
}
