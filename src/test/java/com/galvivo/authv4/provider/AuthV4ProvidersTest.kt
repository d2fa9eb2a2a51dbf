/*
 * Tests sign-in through AuthV4ProviderAdapter for LINE, Apple, Steam and Xiaomi on a Robolectric
 * device started the way the host starts. The @Before step runs the androidx.startup initializers,
 * sets the game's provider configuration, adds a system feature and builds the game's activity.
 * The LINE flow feeds the login intent's result back to the game activity. The Apple flow drives
 * the sign-in screen's WebView client. Every login and logout answer goes into the shared results
 * list, so each test checks results by position in call order.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.startup.InitializationProvider
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.idle
import com.galvivo.authv4.idleUntil
import com.galvivo.authv4.provider.line.AuthV4ProviderLine
import com.galvivo.authv4.provider.line.LineInitializer
import com.galvivo.authv4.startedScreen
import com.galvivo.core.Configuration
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderLine
import com.linecorp.linesdk.auth.LineLoginApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class AuthV4ProvidersTest {
    /**
     * Both listeners write here, so login and logout answers interleave in the order they arrive.
     */
    private val results = mutableListOf<ResultAPI>()
    private val login = object : AuthV4ProviderAdapter.ProviderLoginListener {
        override fun onProviderLoginListener(result: ResultAPI) { results += result }
    }
    private val logout = object : AuthV4ProviderAdapter.ProviderLogoutListener {
        override fun onProviderLogoutListener(result: ResultAPI) { results += result }
    }
    private lateinit var game: Activity

    @Before
    fun start() {
        // The host's start, the game's provider settings and the game's activity.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The LINE channel id and the Apple service id are the values the tests later find in the
        // LINE intent and in the Apple authorize URL's client_id.
        Configuration.providers = JSONObject("""{"line":{"@channelId":"1657003811"},"signinwithapple":{"@serviceid":"com.sg.talroro.signin"}}""")
        // A device that lists its features, as every device does.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addSystemAvailableFeature(FeatureInfo().apply { name = PackageManager.FEATURE_WIFI })
        // The game activity is the one LINE's login is started from for a result, and it receives
        // the result below.
        game = Robolectric.buildActivity(com.sg.talroro.Activity::class.java).setup().get()
    }

    @Test
    fun lineSignsInThroughItsScreenAndTheGameActivityAnswers() {
        // The module registered under ProviderLine's class name is a LineInitializer.
        assertTrue(HiveModuleManager.getHiveModule(ProviderLine::class.java.name) is LineInitializer)
        val line = AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.LINE)!!
        // The adapter returns the AuthV4ProviderLine object itself for ProviderType.LINE.
        assertSame(AuthV4ProviderLine, line)

        AuthV4ProviderAdapter.login(AuthV4.ProviderType.LINE, login)
        val signIn = lineScreen()
        // The channel id in the login intent is the one set in Configuration.providers.
        assertEquals("1657003811", signIn.intent.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID))
        // LINE's screen answers the game activity with what the sign-in gave back.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, Intent()
            .putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS")
            .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "eyJhbGciOi.line")
            .putExtra(LineLoginApi.EXTRA_USER_ID, "U4af4980629")
            .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Mina")
            .putExtra(LineLoginApi.EXTRA_PICTURE_URL, "https://profile.line.example/mina"))
        idle()
        assertTrue(results.single().isSuccess)
        // The user id and access token come from the result extras, and the IdP app id is the
        // configured channel id.
        assertEquals(listOf("U4af4980629", "eyJhbGciOi.line", "1657003811"), listOf(line.getUserId(), line.userToken, line.getIdpAppId()))
        // getProfile fills userName from the display name the result carried.
        line.getProfile()
        assertEquals("Mina", line.userName)

        // Signed out of every provider, the next sign-in opens LINE's screen again; its cancel is LINE's.
        AuthV4ProviderAdapter.allLogout(logout)
        // The test waits until the logout answer is in and LINE reports itself logged out.
        idleUntil { results.size == 2 && !line.isLogIn }
        assertTrue(results[1].isSuccess)
        // After logout the user id is an empty string and the token is null.
        assertEquals(listOf(false, "", null), listOf(line.isLogIn, line.getUserId(), line.userToken))
        AuthV4ProviderAdapter.login(AuthV4.ProviderType.LINE, login)
        shadowOf(game).receiveResult(lineScreen().intent, Activity.RESULT_CANCELED, null)
        idle()
        // A canceled result with no data gives error code -6 and the LINE-specific cancel code.
        assertEquals(listOf(-6, ResultAPI.Code.AuthV4LineCancel), results[2].run { listOf(errorCode, code) })
    }

    @Test
    fun steamAndXiaomiWithoutTheirModulesAreMissingAndTheirLogoutSucceeds() {
        for (type in listOf(AuthV4.ProviderType.STEAM, AuthV4.ProviderType.XIAOMI)) {
            // Cleared on each pass so indices 0 and 1 are this provider's login and logout.
            results.clear()
            AuthV4ProviderAdapter.login(type, login)
            AuthV4ProviderAdapter.logout(type, logout)
            idle()
            // Without the provider's module, login fails with -13 CommonLibraryMissing.
            assertEquals(listOf(-13, ResultAPI.Code.CommonLibraryMissing), results[0].run { listOf(errorCode, code) })
            assertTrue(results[1].isSuccess)
        }
    }

    @Test
    fun appleSignInHandsOnTheRedirectsCodeAndItsCloseCancels() {
        AuthV4ProviderAdapter.login(AuthV4.ProviderType.SIGNIN_APPLE, login)
        var screen = startedScreen()
        // The sign-in screen holds exactly one WebView, found by walking its whole view tree.
        var page = views(screen.get()).filterIsInstance<WebView>().single()
        val authorize = Uri.parse(shadowOf(page).lastLoadedUrl)
        assertEquals(listOf("com.sg.talroro.signin", "https://www.signin-redirect.example"),
            listOf(authorize.getQueryParameter("client_id"), authorize.getQueryParameter("redirect_uri")))
        // The nonce must be exactly 11 characters from the URL-safe base64 alphabet.
        assertTrue(authorize.getQueryParameter("nonce")!!.matches(Regex("[A-Za-z0-9_-]{11}")))
        // The sign-in redirects back with the request's state and the code.
        val redirect = "https://www.signin-redirect.example/?state=${authorize.getQueryParameter("state")}&code=c1d2e3"
        // True means the client handled the redirect itself instead of letting the web view load
        // it.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, redirect))
        // The screen is taken through pause, stop and destroy before the result is checked.
        screen.pause().stop().destroy()
        idle()
        assertTrue(results[0].isSuccess)
        // The redirect's code becomes the Apple provider's userToken.
        assertEquals("c1d2e3", AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.SIGNIN_APPLE)!!.userToken)

        AuthV4ProviderAdapter.login(AuthV4.ProviderType.SIGNIN_APPLE, login)
        screen = startedScreen()
        // The sign-in screen holds exactly one ImageView, and clicking it cancels the sign-in.
        views(screen.get()).filterIsInstance<ImageView>().single().performClick()
        screen.pause().stop().destroy()
        idle()
        assertEquals(ResultAPI.Code.AuthV4ProviderLoginCancel, results[1].code)
        // The screen was finishing, not being recreated for a configuration change.
        assertFalse(screen.get().isChangingConfigurations)
    }

    /** The sign-in LINE's login intent asked the game activity for, once the worker thread got there. */
    private fun lineScreen() = shadowOf(game).run {
        // nextStartedActivityForResult removes the entry it returns, so the first non-null one is
        // kept here.
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        idleUntil { nextStartedActivityForResult?.also { started = it } != null }
        // The intent must be LINE's login action. Otherwise the sign-in did not reach LINE.
        assertEquals(LineLoginApi.ACTION_LOGIN, started!!.intent.action)
        started!!
    }

    /**
     * Lists the views depth first, each parent before its children, starting at the content frame.
     */
    private fun views(activity: Activity): List<android.view.View> {
        fun all(view: android.view.View): List<android.view.View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())
        return all(activity.findViewById(android.R.id.content))
    }
}
