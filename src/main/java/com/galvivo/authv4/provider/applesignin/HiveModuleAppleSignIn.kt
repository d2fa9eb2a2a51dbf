/*
 * Runs a web-based Sign in with Apple authorization on Android and passes the resulting
 * authorization code to a caller's callback. login reads the service id from the provider config,
 * then launches a host activity with a lifecycle object. That object builds a close bar and a
 * WebView loaded with the URL from getAuthorizeUrl. The WebView client watches for a navigation to
 * the fixed redirect scheme and host that carries the same state value, stores its code and
 * finishes the activity. onDestroy then reports either the stored code or a failure message, so
 * the result reaches the listener there rather than from login itself.
 */
package com.galvivo.authv4.provider.applesignin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.HashMap
import java.util.UUID
import org.json.JSONObject

class HiveModuleAppleSignIn : ProviderAppleSignIn {

    private val keyAppleSignInServiceId = "@serviceid"
    /**
     * Read once, on first access, from the "signinwithapple" provider object; a missing config or
     * key gives an empty string, which login rejects.
     */
    override val appleSignInServiceId: String by lazy { getProviderFromHiveConfig().optString(keyAppleSignInServiceId, "") }

    private val redirectScheme = "https"
    private val redirectHost = "www.signin-redirect.example"
    /**
     * Sent as redirect_uri and also parsed back by the WebView client, which matches incoming
     * redirects on scheme and host only, so any path is accepted.
     */
    override val appleSignInUrlDefinedRedirectUri: String = "$redirectScheme://$redirectHost"

    override fun getHiveModuleName(): String = super.getHiveModuleName()

    override fun getVersionInfo(): Map<String, String> = HashMap<String, String>().also { map -> map[ModuleCheckName.hive_Authv4_Apple_Signin] = "26.3.2" }

    /**
     * An empty JSONObject stands in for a null config, so optString above always has an object to
     * read.
     */
    private fun getProviderFromHiveConfig(): JSONObject = Configuration.getProviderFromHiveConfig("signinwithapple") ?: JSONObject()

    override fun login(activity: Activity, listener: (code: String?, msg: String) -> Unit) {

        // isBlank rejects both the empty default and whitespace-only ids; the listener is called
        // at once and no activity is launched.
        if (appleSignInServiceId.isBlank()) {
            LoggerImpl.w("[HiveModuleAppleSignIn] Provider AppleSignIn 'serviceid' is empty.")
            listener(null, "Provider AppleSignIn 'serviceid' is empty.")
            return
        }

        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)

        val hiveOnActivityLifecycle = object : OnActivityLifecycle() {

            // The first 7 characters of a UUID string are all hex digits, so the value needs no
            // URL encoding; it is made once per login call and must come back unchanged in the
            // redirect.
            val state = UUID.randomUUID().toString().substring(0, 7)
            // Stays empty until a matching redirect arrives; onDestroy treats a blank value as
            // failure.
            var authorizationCode: String = ""

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                val closeBtn = ImageView(activity).apply {
                    val originalBitmap = BitmapFactory.decodeResource(activity.resources, android.R.drawable.ic_menu_close_clear_cancel)
                    val invertedBitmap = convertBlackNWhite(originalBitmap)
                    setImageBitmap(invertedBitmap)
                    setPadding(20, 20, 20, 20)
                    // Closing here leaves authorizationCode empty, so onDestroy reports the
                    // failure message.
                    setOnClickListener { activity.finish() }
                }

                val topBarLayout = LinearLayout(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    gravity = Gravity.END
                    setBackgroundColor(Color.WHITE)
                    addView(closeBtn)
                }

                val webView = WebView(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true

                    webChromeClient = WebChromeClient()
                    webViewClient = object : WebViewClient() {
                        private fun handleRedirectUrlIfValid(requestUrl: Uri): Boolean {
                            LoggerImpl.dL("[HiveModuleAppleSignIn] shouldOverrideUrlLoading: $requestUrl")

                            val redirectUri = Uri.parse(appleSignInUrlDefinedRedirectUri)

                            if (requestUrl.scheme == redirectUri.scheme &&
                                requestUrl.host == redirectUri.host &&
                                state == requestUrl.getQueryParameter("state")
                            ) {

                                LoggerImpl.dL("[HiveModuleAppleSignIn] handleRedirectUrl: $requestUrl")

                                runCatching {
                                    // A matching redirect without a code parameter stores "",
                                    // which onDestroy still reports as failure.
                                    val code: String = requestUrl.getQueryParameter("code") ?: ""
                                    authorizationCode = code
                                    activity.finish()
                                    return true
                                }
                            }

                            return false
                        }

                        // Both overloads route to the same check, one for the request-based
                        // callback and one for the string-based callback; null input returns
                        // false.
                        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean =
                            request?.url?.let { handleRedirectUrlIfValid(it) } ?: false

                        @Deprecated("Deprecated in Java")
                        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
                            url?.let { handleRedirectUrlIfValid(Uri.parse(it)) } ?: false
                    }


                    // Loading starts only after the client is set, so even an immediate redirect
                    // goes through handleRedirectUrlIfValid.
                    loadUrl(getAuthorizeUrl(appleSignInServiceId, appleSignInUrlDefinedRedirectUri, state))
                }

                val rootLayout = LinearLayout(activity).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    orientation = LinearLayout.VERTICAL
                    addView(topBarLayout)
                    addView(webView)
                }

                activity.setContentView(rootLayout)
            }

            override fun onDestroy(activity: Activity) {
                // Success needs both isCalledFinish and a non-blank code; every other case gives
                // the listener a null code.
                if (isCalledFinish && authorizationCode.isNotBlank()) {
                    listener(authorizationCode, "success.")
                } else {
                    listener(null, "Apple Sign-In canceled due to other error.")
                }

            }
        }

        HiveUiActivity.launch(activity, intent, hiveOnActivityLifecycle)
    }

    /**
     * Thresholds each pixel to pure white or black and raises alpha by 200, capped at 255. For
     * example, opaque black (0,0,0) gives gray 0, below 128, so it becomes white. A pixel of
     * (200,200,200) with alpha 0 gives gray 200 and becomes black with alpha 200.
     */
    private fun convertBlackNWhite(bitmap: Bitmap): Bitmap {
        // A mutable input is changed in place and returned; otherwise an ARGB_8888 copy is edited.
        val mutableBitmap: Bitmap = if (bitmap.isMutable) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val width = bitmap.width
        val height = bitmap.height

        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixel = mutableBitmap.getPixel(x, y)
                val red = Color.red(pixel)
                val green = Color.green(pixel)
                val blue = Color.blue(pixel)
                val alpha = Color.alpha(pixel)

                // Apply the luminance method to convert to grayscale
                val grayValue = (0.2999 * red + 0.587 * green + 0.114 * blue).toInt()

                // Determine if the pixel should be black or white based on a threshold
                val bwValue = if (grayValue < 128) 0xFF else 0x00

                // Set the new pixel value with the alpha raised by 200, capped at 255
                val newAlpha = alpha + 200
                mutableBitmap.setPixel(x, y, Color.argb(if (newAlpha > 255) 255 else newAlpha, bwValue, bwValue, bwValue))
            }
        }
        return mutableBitmap
    }


    private fun getAuthorizeUrl(clientId: String, redirectUrl: String, state: String): String {
        LoggerImpl.d("[HiveModuleAppleSignIn] getAuthorizeUrl")

        val nonce = runCatching {
            // Eight random bytes in URL-safe Base64 without padding give an 11-character nonce;
            // any exception falls back to an empty nonce.
            val randomBytes = ByteArray(8)
            SecureRandom().nextBytes(randomBytes)
            Base64.encodeToString(randomBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }.getOrDefault("")

        val encodedRedirectUrl = URLEncoder.encode(redirectUrl, "UTF-8")


        // Build the state query parameter
        val stateParameter = "&state=$state"
        LoggerImpl.d("[HiveModuleAppleSignIn] AuthorizeUrl: $stateParameter")

        // Return the complete URL
        return "https://appleid.apple.com/auth/authorize" +
                "?client_id=$clientId" +
                "&nonce=$nonce" +
                "&redirect_uri=$encodedRedirectUrl" +
                "&response_mode=query" +
                "&response_type=code" +
                stateParameter
    }


}
