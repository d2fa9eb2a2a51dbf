/*
 * Checks the SocialV4 providers in a process where the host has started and the game's activity is
 * up, but nobody has signed in. The HIVE provider's connected state follows HiveLifecycle's
 * sign-in. The GOOGLE provider's authorization query answers with a JSON object that names the
 * service and reports it unauthorized. GOOGLE_PLAY_GAMES reports not connected. The order matters
 * because the host start and activity setup must run before the adapters are looked up.
 */
package com.galvivo.socialv4.provider

import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import androidx.startup.InitializationProvider
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialV4ProvidersTest {

    @Test
    fun hiveGoogleAndPlayGamesAnswerFromTheHiveAccountAndTheirModules() {
        // The host's start (the modules it registers) and the game's activity, in a process where no one has signed in yet.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_WIFI })
        Robolectric.buildActivity(com.sg.talroro.Activity::class.java).setup()
        // The account is replaced with an empty HiveAccount so the HIVE check below starts out not
        // connected.
        HiveLifecycle.account = HiveLifecycle.HiveAccount()

        val hive = SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.HIVE)!!
        assertFalse(hive.isConnected())
        // Signing in with a uid and vid is what flips the HIVE provider to connected.
        HiveLifecycle.onSignIn(HiveLifecycle.HiveAccount(uid = "1001", vid = "2002"))
        assertTrue(hive.isConnected())

        // Google: no Google account signed in through its module.
        var answer: JSONObject? = null
        // The assertion below needs the listener to have run before isAuthorized returns, since
        // answer is read immediately after.
        SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.GOOGLE)!!.isAuthorized(object : SocialV4ProviderAdapter.SocialV4RequestListener {
            override fun onComplete(resultAPI: ResultAPI, responseData: String?) { answer = JSONObject(responseData!!) }
        })
        // The values compared are the service name and an is_authorized flag of 0.
        assertEquals(listOf("googleplus", 0), listOf(answer!!.getString("service"), answer!!.getInt("is_authorized")))

        // Google Play Games: its module has not authenticated the player.
        assertFalse(SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.GOOGLE_PLAY_GAMES)!!.isConnected())
    }
}
