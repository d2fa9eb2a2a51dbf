/*
 * Tests the Facebook provider after the host's start: androidx.startup's initializers, then the
 * Facebook SDK's own init provider, then the game's activity. The first test checks registration
 * and the SDK's application id. The share test reads the FacebookActivity intent for its feed
 * arguments. The login test builds a LoginClient result from the request inside the started intent
 * and feeds it back to the game activity, then logs out and feeds back a cancel. Login and logout
 * answers share the results list, so positions follow call order.
 */
package com.galvivo.authv4.provider.facebook

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.net.Uri
import androidx.startup.InitializationProvider
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.facebook.internal.NativeProtocol
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.authv4.idle
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderFacebook
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import com.galvivo.socialv4.provider.SocialV4ProviderFacebook
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookTest {
    private val results = mutableListOf<ResultAPI>()
    private val login = object : AuthV4ProviderAdapter.ProviderLoginListener {
        override fun onProviderLoginListener(result: ResultAPI) { results += result }
    }
    private lateinit var game: Activity

    @Before
    fun start() {
        // The host's start: the manifest's providers (androidx.startup's, then the Facebook SDK's own), then the game's activity.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The Facebook init provider runs after androidx.startup, following the order the existing
        // comment gives.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // A device that lists its features and grants the app's normal permissions, as every device does.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_WIFI })
        // INTERNET is granted before the activity is built and before any SDK call needs the
        // network.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        game = Robolectric.buildActivity(com.sg.talroro.Activity::class.java).setup().get()
    }

    @Test
    fun startRegistersTheFacebookModuleAndBothProviders() {
        assertTrue(HiveModuleManager.getHiveModule(ProviderFacebook::class.java.name) is HiveModuleFacebook)
        // The auth and social adapters each return their Facebook object itself.
        assertSame(AuthV4ProviderFacebook, AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.FACEBOOK))
        assertSame(SocialV4ProviderFacebook, SocialV4ProviderAdapter.getInstance(SocialV4.ProviderType.FACEBOOK))
        // The SDK's application id is also the one the test's access token is issued for below.
        assertEquals("418236571902345", FacebookSdk.getApplicationId())
    }

    @Test
    fun shareDialogOpensFacebooksShareWithTheLinkAndHashtag() {
        val facebook = HiveModuleManager.getHiveModule(ProviderFacebook::class.java.name) as ProviderFacebook
        facebook.shareDialog(game, Uri.parse("https://talroro.example/event/7"), "#talroro")
        // Share is started for a result from the game activity, so it is read from the game's
        // shadow.
        val share = shadowOf(game).nextStartedActivityForResult.intent
        assertEquals(FacebookActivity::class.java.name, share.component!!.className)
        // With no Facebook app on the device, the SDK opens its feed dialog with the link and hashtag.
        val feed = share.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS)!!
        assertEquals("feed", feed.getString(NativeProtocol.WEB_DIALOG_ACTION))
        val params = feed.getBundle(NativeProtocol.WEB_DIALOG_PARAMS)!!
        assertEquals(listOf("https://talroro.example/event/7", "#talroro"), listOf(params.getString("link"), params.getString("hashtag")))
    }

    @Test
    fun loginOpensFacebooksLoginAndReportsWhatItAnswers() {
        val facebook = AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.FACEBOOK)!!
        AuthV4ProviderAdapter.login(AuthV4.ProviderType.FACEBOOK, login)
        var screen = facebookLogin()
        // The request travels inside the intent's bundle. The test's result must be built from it
        // because createTokenResult pairs the result with that request.
        val request = screen.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)
        val token = AccessToken("EAAGm0PX4ZCps", "418236571902345", "10229384756", listOf("public_profile"), null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(System.currentTimeMillis() + 3_600_000), null, null)
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))
        idle()
        assertTrue(results.single().isSuccess)
        // The user id and token come from the AccessToken, and the provider then reports it is
        // logged in.
        assertEquals(listOf("10229384756", "EAAGm0PX4ZCps", true), listOf(facebook.getUserId(), facebook.userToken, facebook.isLogIn))

        // Signed out, the next login opens Facebook's login again, and its cancel is reported.
        AuthV4ProviderAdapter.logout(AuthV4.ProviderType.FACEBOOK, object : AuthV4ProviderAdapter.ProviderLogoutListener {
            // The logout answer appends to results, which makes it results[1] between the two
            // logins.
            override fun onProviderLogoutListener(result: ResultAPI) { results += result }
        })
        AuthV4ProviderAdapter.login(AuthV4.ProviderType.FACEBOOK, login)
        shadowOf(game).receiveResult(facebookLogin().intent, Activity.RESULT_CANCELED, null)
        idle()
        // A canceled result with no data gives error code -6 and the generic provider cancel code.
        assertEquals(listOf(-6, ResultAPI.Code.AuthV4ProviderLoginCancel), results[2].run { listOf(errorCode, code) })
    }

    /**
     * Takes the next activity the game started for a result and checks that it is
     * FacebookActivity.
     */
    private fun facebookLogin() = shadowOf(game).nextStartedActivityForResult.also {
        assertEquals(FacebookActivity::class.java.name, it.intent.component!!.className)
    }
}
