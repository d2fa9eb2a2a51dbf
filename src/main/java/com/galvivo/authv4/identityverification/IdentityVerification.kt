/*
 * Runs an identity check in a WebView screen and reports the outcome through a callback. show
 * claims an in-progress flag, posts the account's session data as JSON to the verification page,
 * and wires scheme handling, back navigation and a close button into the hosted activity. Each
 * exit goes through dismiss: a c2s adultAuthResult scheme, the close button, back with no history,
 * or destroy without finish. dismiss turns result_code and result_msg into a ResultAPI and, on
 * success, an Identity, then clears the flag. It then calls the listener and finishes the activity
 * on the main thread. exchangeSignature separately sends the identity's phone fields to the server
 * and copies back signature data.
 */
package com.galvivo.authv4.identityverification

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.galvivo.ResultAPI
import com.galvivo.authv4.identityverification.databinding.HiveAuthv4IdentityVerificationDialogBinding
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.configuration.HiveOrientation
import com.galvivo.core.putCI
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.adultconfirm.DevicesActions
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.webview.HiveSchemeHandler

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object IdentityVerification : com.galvivo.module.interfaces.authv4.IdentityVerification {

    /**
     * Reports this module's version under its module check name; a new map is built on each call.
     */
    override fun getVersionInfo(): Map<String, String> =
        HashMap<String, String>().apply {
            this[ModuleCheckName.hive_Authv4_Identity_Verification] = "26.3.2"
        }

    /**
     * Guards show against overlapping runs: show sets it and only dismiss clears it, so a flow
     * that never reaches dismiss leaves every later show rejected.
     */
    private val inProgress = AtomicBoolean(false)

    override fun show(
        activity: Activity, authUrl: String?,
        listener: (ResultAPI, com.galvivo.module.interfaces.authv4.IdentityVerification.Identity?) -> Unit
    ) {
        LoggerImpl.d("[IdentityVerification] show($authUrl)")

        // compareAndSet succeeds for only one caller while the flag is false. Any other caller
        // gets AuthV4InProgress with a null identity, posted to the main thread, and no screen
        // opens.
        if (inProgress.compareAndSet(false, true).not()) {
            CoroutineScope(Dispatchers.Main).launch {
                listener.invoke(
                    ResultAPI(
                        -3, ResultAPI.Code.AuthV4InProgress,
                        "IdentityVerification is in progress."
                    ), null
                )
            }
            return
        }


        // A null, empty or whitespace-only authUrl falls back to the identity request URL from
        // UrlManager.
        val url: String = if (authUrl.isNullOrBlank()) {
            UrlManager.AdultConfirm.identityMobileRequest
        } else {
            authUrl
        }


        // Account and session values are read once, at call time; this JSON becomes the POST body
        // sent later in onCreate.
        val params = JSONObject().putCI().apply {
            put(HiveKeys.KEY_appid.value, Configuration.appId)
            put(HiveKeys.KEY_vid_type.value, HiveLifecycle.account.vidType)
            put(HiveKeys.KEY_vid.value, HiveLifecycle.account.vid)
            put(HiveKeys.KEY_uid.value, HiveLifecycle.account.uid)
            put(HiveKeys.KEY_vid_sessionkey.value, HiveLifecycle.account.vidSession)
            put(HiveKeys.KEY_uid_sessionkey.value, HiveLifecycle.account.uidSession)
        }

        // Extras for HiveUiActivity: a clear background, and an orientation taken from the system
        // with PORTRAIT passed as the default.
        val intent = Intent().apply {
            putExtra("hive_ui_clear_background", true)
            putExtra(
                "hive_ui_activity_orientation",
                Util.getSystemScreenOrientation(activity, HiveOrientation.PORTRAIT)
            )
        }

        // This lifecycle object lives as long as the hosted activity; launchActivity and binding
        // are set in onCreate, so onBackPressed relies on onCreate having run first.
        HiveUiActivity.launch(activity, intent, object : OnActivityLifecycle() {
            var launchActivity: Activity? = null
            lateinit var binding: HiveAuthv4IdentityVerificationDialogBinding

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                LoggerImpl.d("[IdentityVerification] create view")

                launchActivity = activity
                binding = HiveAuthv4IdentityVerificationDialogBinding.inflate(activity.layoutInflater)
                activity.setContentView(binding.root)

                val webview = binding.hiveIdentityVerificationWebview.apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // With a scale of 0 the WebView picks its default scale, which together with
                    // overview mode and a wide viewport fits the page to the screen width.
                    setInitialScale(0)
                    setPadding(0, 0, 0, 0)
                    settings.loadWithOverviewMode = true
                    settings.builtInZoomControls = true
                    settings.useWideViewPort = true
                    settings.javaScriptEnabled = true
                    // LOAD_NO_CACHE sends every load to the network, so a repeated show never
                    // reuses a cached verification page.
                    settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    // The handler decides which URLs are handled natively instead of loaded by the
                    // page; returning true means the URL was consumed here.
                    webViewClient = WebViewCallBack(activity, binding, object : HiveSchemeHandler() {
                        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
                            LoggerImpl.d("[IdentityVerification] schemeEvent")
                            runCatching {
                                scheme.scheme?.let {
                                    // market and intent URIs are handed to another app, and c2s
                                    // with host adultAuthResult ends the flow. Any other scheme,
                                    // or a null one, yields false.
                                    when (it) {
                                        "market", "intent" -> {
                                            runCatching {
                                                // Opened as a browser would: browsable activities only, no named component.
                                                view.context.startActivity(
                                                    Intent.parseUri(
                                                        scheme.url,
                                                        Intent.URI_INTENT_SCHEME
                                                    ).apply {
                                                        addCategory(Intent.CATEGORY_BROWSABLE)
                                                        component = null
                                                        selector = null
                                                    }
                                                )
                                                // true only when parsing and startActivity both
                                                // return without throwing; a bad URI or no matching
                                                // activity is logged and gives false.
                                                return true
                                            }.onFailure { t ->
                                                LoggerImpl.w("[IdentityVerification] intent scheme failed : $t")
                                            }
                                            return false
                                        }

                                        "c2s" -> {
                                            when (scheme.host) {
                                                "adultAuthResult" -> {
                                                    // The scheme's query parameters carry the result, so
                                                    // the whole scheme goes to dismiss; other c2s hosts
                                                    // are not handled.
                                                    dismiss(activity, scheme, listener)
                                                    return true
                                                }

                                                else -> return false
                                            }
                                        }

                                        else -> return false
                                    }
                                }
                                return false

                            }.getOrElse {
                                // An exception thrown anywhere in the block is logged, and the
                                // handler then falls through to false.
                                LoggerImpl.w("[IdentityVerification] schemeEvent error: $it")
                            }

                            return false
                        }
                    })

                    // JS alerts appear as a native dialog that cannot be cancelled, so
                    // result.confirm() runs only when OK is pressed. Returning true tells the
                    // WebView the alert was handled here.
                    webChromeClient = object : WebChromeClient() {
                        override fun onJsAlert(
                            view: WebView,
                            url: String,
                            message: String,
                            result: JsResult
                        ): Boolean {
                            LoggerImpl.dL("[IdentityVerification] onJsAlert: $message")
                            LoggerImpl.dR("[IdentityVerification] onJsAlert")
                            AlertDialog.Builder(activity)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok) { _, _ ->
                                    result.confirm()
                                }
                                .setCancelable(false)
                                .create()
                                .show()
                            return true
                        }
                    }

                    // The JSON text is encoded as UTF-8 for the POST body; if no bytes come out,
                    // the URL is loaded with a plain GET instead.
                    val postData = try {
                        params.toString().toByteArray(Charset.forName("UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        LoggerImpl.w("[IdentityVerification] showWebView error: $e")
                        null
                    }

                    if (postData != null) {
                        // The account's current oauthToken is set on the view right before
                        // postUrl.
                        oauthToken = HiveLifecycle.account.oauthToken
                        postUrl(url, postData)
                    } else {
                        loadUrl(url)
                    }
                }

                // The back control starts inactive: the disabled twin is shown and the real button
                // hidden; onPageFinished swaps them once history exists.
                webview.apply {
                    binding.hiveIdentityVerificationGobackDeactiveBtn.also {
                        it.visibility = View.VISIBLE
                        it.isEnabled = false
                    }

                    binding.hiveIdentityVerificationGobackBtn.also {
                        it.setActionUpEventType(HiveAnimationButton.ActionUpAnimationType.USE_OFF_ANIMATION)
                        it.visibility = View.GONE

                        // Steps back only when history exists; with none the tap does nothing, and
                        // the button is hidden in that state anyway.
                        it.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                            override fun onClick() {
                                binding.hiveIdentityVerificationWebview.apply {
                                    if (this.canGoBack()) {
                                        this.goBack()
                                    }
                                }
                            }
                        })
                    }

                    binding.hiveIdentityVerificationCloseBtn.also {
                        it.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                            override fun onClick() {
                                // No scheme is passed, so dismiss sees result code -1 and reports
                                // a cancel, e.g. "user canceled(-1)".
                                dismiss(activity, null, listener)
                            }
                        })
                    }

                    // The spinner starts hidden; onPageStarted shows it again for each load.
                    binding.hiveIdentityVerificationWebviewSpinner.hide()
                }
            }

            // Back walks WebView history first and, with none left, ends the flow as a cancel.
            // Both branches return true, so the activity's own back handling never runs.
            override fun onBackPressed(): Boolean {
                LoggerImpl.d("[IdentityVerification] onBackPressed")
                val webview = binding.hiveIdentityVerificationWebview
                if (webview.canGoBack()) {
                    webview.goBack()
                    return true
                } else {
                    dismiss(launchActivity, null, listener)
                    return true
                }
            }

            // When the activity is destroyed and isCalledFinish reports false, dismiss runs here
            // so the listener still gets a cancel and the in-progress flag is cleared.
            override fun onDestroy(activity: Activity) {
                if (isCalledFinish() == false) {
                    dismiss(activity, null, listener)
                }
                super.onDestroy(activity)
            }
        })
    }

    /**
     * Sends the app id, the account's vid, session and type, and the identity's phone code and
     * number. On success it writes signature and signatureResultCode into the same Identity object
     * and returns it; otherwise it returns null. The passed identity is changed in place.
     */
    override suspend fun exchangeSignature(
        account: HiveLifecycle.HiveAccount,
        identity: com.galvivo.module.interfaces.authv4.IdentityVerification.Identity
    ): com.galvivo.module.interfaces.authv4.IdentityVerification.Identity? {
        val protocol = Protocol<DevicesActions>()
        protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
        protocol.setParam(HiveKeys.KEY_vid, account.vid)
        protocol.setParam(HiveKeys.KEY_vid_sessionkey, account.vidSession)
        protocol.setParam(HiveKeys.KEY_vid_type, account.vidType)
        protocol.setParam(HiveKeys.KEY_phone_code, identity.phoneCode)
        protocol.setParam(HiveKeys.KEY_phone_number, identity.phoneNumber)
        return protocol.request().let {
            when (it.response.isSuccess) {
                true -> {
                    identity.signature = it.response.signature
                    identity.signatureResultCode = it.response.signatureResultCode
                    identity
                }

                else -> null
            }
        }
    }

    /**
     * Keeps the spinner and the back control in step with navigation; scheme routing stays with
     * the base HiveWebViewClient and the given handler.
     */
    class WebViewCallBack(
        var activity: Activity,
        val binding: HiveAuthv4IdentityVerificationDialogBinding,
        schemeHandler: SchemeHandler
    ) : HiveWebViewClient(schemeHandler) {
        override fun onLoadResource(view: WebView, url: String) {
            LoggerImpl.d("[IdentityVerification] onLoadResource url : $url")
            super.onLoadResource(view, url)
        }

        /**
         * Back state is recomputed after every finished page. On the first page canGoBack is false
         * and the inactive twin shows; after one link it is true and the active button shows.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LoggerImpl.d("[IdentityVerification] onPageFinished url: $url")


            if (view.canGoBack()) {
                LoggerImpl.d("[IdentityVerification] gobackButton set active")
                binding.hiveIdentityVerificationGobackBtn.visibility = View.VISIBLE
                binding.hiveIdentityVerificationGobackDeactiveBtn.visibility = View.GONE
            } else {
                LoggerImpl.d("[IdentityVerification] gobackButton set deactive")
                binding.hiveIdentityVerificationGobackDeactiveBtn.visibility = View.VISIBLE
                binding.hiveIdentityVerificationGobackBtn.visibility = View.GONE
            }

            binding.hiveIdentityVerificationWebviewSpinner.hide()
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.d("[IdentityVerification] onPageStarted url : $url")
            binding.hiveIdentityVerificationWebviewSpinner.show()
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedHttpError(
            view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse
        ) {
            // Only main-frame errors hide the spinner; a failing sub-resource such as an image
            // leaves it unchanged.
            if (request.isForMainFrame) {
                LoggerImpl.d("[IdentityVerification] onReceivedHttpError statusCode: ${errorResponse.statusCode}, failingUrl: ${request.url}")
                binding.hiveIdentityVerificationWebviewSpinner.hide()
            }

            super.onReceivedHttpError(view, request, errorResponse)
        }


        override fun onReceivedSslError(
            view: WebView, handler: SslErrorHandler, error: SslError
        ) {
            // The spinner is hidden, and the decision on the certificate error is left to the base
            // class.
            LoggerImpl.d("[IdentityVerification] onReceivedSslError errorCode: ${error.primaryError}, failingUrl: ${error.url}")
            binding.hiveIdentityVerificationWebviewSpinner.hide()
            super.onReceivedSslError(view, handler, error)
        }

        /**
         * Hides the spinner so the screen does not stay in a loading state after a failed load.
         */
        override fun receivedErrorEvent(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            LoggerImpl.w("[IdentityVerification] receivedErrorEvent errorCode: $errorCode, $description, failingUrl: $failingUrl")
            binding.hiveIdentityVerificationWebviewSpinner.hide()
        }
    }

    /**
     * Shared exit for every path; scheme is null for close, back and destroy.
     */
    fun dismiss(
        activity: Activity?,
        scheme: Scheme?,
        listener: (ResultAPI, com.galvivo.module.interfaces.authv4.IdentityVerification.Identity?) -> Unit
    ) {
        LoggerImpl.d("[IdentityVerification] dismiss")

        // A null scheme or a missing result_code gives -1, which lands in the cancel branch.
        val resultCode: Int = scheme?.parameter?.get("result_code")?.toInt() ?: -1
        val resultMsg = scheme?.parameter?.get("result_msg")

        val resultApi: ResultAPI

        // resultApi is a val assigned exactly once in each branch. For example, result_code 0 with
        // a blank result_msg yields "authorization success(0)".
        val identity: com.galvivo.module.interfaces.authv4.IdentityVerification.Identity? = when (resultCode) {
            0 -> {
                LoggerImpl.d("[IdentityVerification] authorization success")
                val message = resultMsg?.takeIf { it.isNotBlank() } ?: "authorization success"
                resultApi = ResultAPI(
                    0,
                    ResultAPI.Code.Success,
                    "$message($resultCode)"
                )
                // Code 0 can only come from a scheme, since a null scheme yields -1, so the
                // identity is built here. The raw birymd is kept as birthday_ymd next to the
                // dashed form.
                scheme?.let {
                    // yyyyMMdd -> yyyy-MM-dd, null when the value is too short
                    val birth = it.parameter?.get("birymd")
                        ?.runCatching { "${take(4)}-${substring(4, 6)}-${substring(6, 8)}" }
                        ?.getOrNull()

                    com.galvivo.module.interfaces.authv4.IdentityVerification.Identity(
                        code = resultCode,
                        message = message,
                        scheme = it,
                        diHash = it.parameter?.get("di_hash"),
                        phoneCode = it.parameter?.get("phone_code"),
                        phoneNumber = it.parameter?.get("phone_number"),
                        birthday_ymd = it.parameter?.get("birymd"),
                        birthday_y_m_d = birth,
                        signature = it.parameter?.get("signature"),
                        signatureResultCode = it.parameter?.get("signature_result_code"),
                        identitySignature = it.parameter?.get("identity_signature"),
                    )

                }
            }

            // Maps to AgeLimit with no identity; the message is result_msg followed by the code in
            // parentheses.
            2000008 -> {
                LoggerImpl.d("[IdentityVerification] Failed due to age restriction.")
                resultApi =
                    ResultAPI(-6, ResultAPI.Code.AgeLimit, "${resultMsg}($resultCode)")
                null
            }

            else -> {
                // Every other code, including the -1 from close, back or destroy, becomes
                // AuthV4CancelDialog; a blank message falls back to "user canceled".
                LoggerImpl.d("[IdentityVerification] authorization failed.")
                resultApi = ResultAPI(
                    -6,
                    ResultAPI.Code.AuthV4CancelDialog,
                    (resultMsg?.takeIf { it.isNotBlank() } ?: "user canceled") + "($resultCode)"
                )
                null
            }
        }

        // The flag is cleared before the callback is posted, so a listener that calls show again
        // is accepted.
        inProgress.set(false)

        // On the main thread the listener runs first and the activity is finished after it; a null
        // activity is simply not finished.
        CoroutineScope(Dispatchers.Main).launch {
            LoggerImpl.dL("[IdentityVerification] identity: ${identity}\n")
            LoggerImpl.dR("[IdentityVerification] identity: ${resultApi}\n")
            listener.invoke(resultApi, identity)
            activity?.finish()
        }
    }

}
