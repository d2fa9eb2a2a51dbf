/*
 * A WebView subclass that applies fixed page settings and, before each load, decides from a
 * configured domain list whether JavaScript is allowed and whether an OAuth access token may be
 * attached. GET loads get a theme query parameter and possibly an access-token header. POST loads
 * get the theme and token merged into JSON bodies. Both kinds of load are prepared on a background
 * coroutine, with the token refreshed on the IO dispatcher if needed, and then passed to the
 * WebView's own load method on the main thread. So the page starts loading after loadUrl or
 * postUrl has already returned.
 */
package com.galvivo.core.webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.OauthToken
import com.galvivo.core.put
import com.galvivo.core.putCI
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

open class HiveWebView : WebView{
    /**
     * supportHiveTheme defaults to true; both loadUrl and postUrl read it to decide whether to add
     * the theme value.
     */
    inner class RequestOptions(var supportHiveTheme: Boolean = true)
    var requestOptions = RequestOptions()
    /**
     * Captured once when the view is built; when null, the token refresh step and the token
     * injection are skipped.
     */
    var oauthToken : OauthToken? = OauthToken.currentOauthToken

    /**
     * All three constructors apply the same settings; the density check runs last so that it can
     * turn off the overview and wide-viewport settings set just before.
     */
    constructor(context: Context) : super(context){
        settings.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            defaultTextEncodingName = Charsets.UTF_8.name()
            textZoom = 100
        }
        setInitialScaleWhenDifferentDensity()
    }

    constructor(context: Context, attrs: AttributeSet ) : super(context, attrs) {
        settings.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            defaultTextEncodingName = Charsets.UTF_8.name()
            textZoom = 100
        }
        setInitialScaleWhenDifferentDensity()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int):super(context, attrs, defStyleAttr){
        settings.apply {
            cacheMode = WebSettings.LOAD_DEFAULT
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            defaultTextEncodingName = Charsets.UTF_8.name()
            textZoom = 100
        }
        setInitialScaleWhenDifferentDensity()
    }

    /**
     * The check compares the display density against the WebView's current scale. When they
     * differ, a fixed initial scale is used instead of overview fitting. For example, densityDpi
     * 480 gives 480 / 160 * 100 = 300.
     */
    private fun setInitialScaleWhenDifferentDensity(){
        try {
            val density = context.resources.displayMetrics.density
            val densityDpi = context.resources.displayMetrics.densityDpi
            if( abs(density - scale) > 0.0001f ){
                settings.loadWithOverviewMode = false
                settings.useWideViewPort = false
                setInitialScale((densityDpi / 160f * 100).toInt())
            }

        } catch (e:Throwable) {
            Logger.w( "[HiveWebView] Failed setWebViewScale.\nmessage: " + e.message)
        }
    }

    /**
     * Passing true turns JavaScript off. Passing false turns it on and reloads only if JavaScript
     * was off before, so an already scripted page is not reloaded again. Mixed content is never
     * allowed in either case.
     */
    open fun blacklistDomain(blocked:Boolean){
        Logger.w("[HiveWebView - blacklistDomain($blocked)")

        val javascriptEnabledPreValue = settings.javaScriptEnabled

        if(blocked) {
            settings.javaScriptEnabled = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        } else {
            settings.javaScriptEnabled = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            if( !javascriptEnabledPreValue ) reload()
        }
    }

    override fun loadUrl(url: String) {
        Logger.d( "[HiveWebView - GET] $url" )
        // A URL that fails the whitelist check blocks scripts before any loading starts, and the
        // same result later decides whether the token header is added.
        val whiteListDomain = isWhitelistDomain(url).also { blacklistDomain(!it) }
        var newLoadUrl = url
        val newLoadAdditionalHeaders: MutableMap<String, String> = mutableMapOf()

        val originUrl = Uri.parse(url)

        // loadUrl returns at once; newLoadUrl and the header map are filled in on this coroutine
        // and read afterwards on the main thread.
        CoroutineScope( Dispatchers.Default ).launch {
            try {
                // Only http and https URLs get the theme query parameter; other schemes keep the
                // original URL.
                if( requestOptions.supportHiveTheme && (originUrl.scheme == "http" || originUrl.scheme == "https")){
                    newLoadUrl = originUrl.buildUpon()
                        .appendQueryParameter( HiveKeys.KEY_hive_theme.value, Configuration.hiveTheme.lowerCaseValue )
                        .build()
                        .toString()
                }

                oauthToken?.let { oauthToken ->
                    withContext(Dispatchers.IO) {
                        // The token is refreshed on the IO dispatcher when isExpire(1800) reports
                        // true, and accessToken is read after that; a null token adds nothing.
                        if (oauthToken.isExpire(1800)) oauthToken.refresh()
                        return@withContext oauthToken.accessToken
                    }?.let{
                        // add access-token header
                        if( whiteListDomain )
                            newLoadAdditionalHeaders.put( HiveKeys.KEY_X_Access_Token.value, it )
                    }
                }
            } catch (e: Throwable) {
                // After an exception, the page still loads with whatever URL and headers were
                // built before the failure.
                Logger.d( "[HiveWebView - GET] Exception: " + e )
            }

            withContext(Dispatchers.Main){
                // An empty header map uses the overload that takes only a URL.
                if (newLoadAdditionalHeaders.isEmpty()) {
                    super.loadUrl( newLoadUrl )
                } else {
                    super.loadUrl(newLoadUrl, newLoadAdditionalHeaders)
                }
            }
        }

    }

    open fun loadUrlCI(url: String) {
        postUrlCI( url, null )
    }

    override fun postUrl(url: String, postData: ByteArray) {
        Logger.d( "[HiveWebView - POST] url: $url\ndata: " + String( postData ) )

        val whiteListDomain = isWhitelistDomain(url).also { blacklistDomain(!it) }

        CoroutineScope( Dispatchers.Default ).launch {
            // If the body is not a JSON object, JSONObject throws and the untouched original bytes
            // are posted instead.
            val newPostData: ByteArray = try {
                val jsonObject = JSONObject(String(postData))
                if (requestOptions.supportHiveTheme)
                    jsonObject.put(
                        HiveKeys.KEY_hive_theme.value,
                        Configuration.hiveTheme.lowerCaseValue
                    )
                oauthToken?.let { oauthToken ->
                    withContext(Dispatchers.IO) {
                        if (oauthToken.isExpire(1800)) oauthToken.refresh()
                        return@withContext oauthToken.accessToken
                    }?.let {
                        // add access-token to the post data
                        if (whiteListDomain) jsonObject.put(
                            HiveKeys.KEY_X_Access_Token,
                            it
                        )
                    }
                }
                // The theme and token are written into the body only when parsing succeeded, and
                // the body is re-encoded with the default charset.
                jsonObject.toString().toByteArray()
            } catch (e: Throwable) {
                Logger.d( "[HiveWebView - POST] postData is not json-string")
                postData
            }

            withContext(Dispatchers.Main) {
                super.postUrl(url, newPostData)
            }
        }

    }


    /**
     * A null postData still produces a JSON body from a fresh object passed through putCI, so the
     * request is usually sent as a POST. A plain loadUrl happens only when building that body
     * throws while postData is null.
     */
    open fun postUrlCI(url:String, postData:ByteArray?){
        // on failure the original post data is kept
        val param = try{
            ( ( if( postData == null ) null else JSONObject( String( postData ) ).putCI() )
                ?: JSONObject().putCI() ).toString().toByteArray()
        }catch (e: Exception){
            Logger.w(e.toString())
            postData
        }

        if( null != param )
            postUrl(url, param )
        else
            loadUrl(url)
    }


    companion object {
        /**
         * Any scheme other than http or https passes. A blank or missing domain list fails.
         * Otherwise the host must match one entry, and a list that is not valid JSON ends in the
         * exception branch and fails.
         */
        fun isWhitelistDomain(inputUrl: String): Boolean {
            try {
                Uri.parse(inputUrl).apply url@ {
                    Logger.d( "[HiveWebView - isWhitelistDomain] input protocol / domain : ${scheme} / ${host}")

                    if( scheme != "http" && scheme != "https" ) return true

                    Configuration.whiteListDomains.takeIf { it.isNullOrBlank().not() }?.let { it ->
                        Logger.d( "[HiveWebView - isWhitelistDomain] domain checking...")

                        JSONArray(it).also { jsonWhiteListDomains ->
                            for (idx in 0 until jsonWhiteListDomains.length()) jsonWhiteListDomains.optJSONObject(idx)
                                ?.also { whiteDomainJson ->
                                    try {
                                        whiteDomainJson.apply {
                                            optString("protocol").also { p ->
                                                optString("domain").also { d ->
                                                    // 프로토콜이 존재하지 않거나 프로토콜이 동일한 경우 && 도메인이 존재하고 도메인이 동일하거나 하위 도메인인 경우
                                                    val protocolResult = p.isBlank() || p == "null" || p == this@url.scheme
                                                    // A host matches when it equals the domain or ends
                                                    // with "." plus the domain, ignoring case for the
                                                    // suffix. For example, the entry "example.com"
                                                    // matches "api.example.com" but not
                                                    // "badexample.com".
                                                    val domainResult = d.isNotBlank() && d != "null" && (this@url.host == d || this@url.host?.endsWith(
                                                        ".$d",
                                                        true
                                                    ) ?: false)
                                                    if (protocolResult && domainResult) return true
                                                }
                                            }
                                        }
                                    }catch (e:Exception){
                                        // A bad entry is logged and skipped, so the remaining
                                        // entries are still checked.
                                        Logger.w( "[HiveWebView - isWhitelistDomain] whiteDomainJson Exception: $e" )
                                    }
                                }
                        }
                    } ?: kotlin.run {
                        Logger.w( "[HiveWebView - isWhitelistDomain] whiteList is empty." )
                        return false
                    }
                }
            }catch (e:Exception){
                Logger.w( "[HiveWebView - isWhitelistDomain] Exception: $e")
            }

            // This line is reached when no entry matched or an exception was caught, and the
            // result is false.
            Logger.w( "[HiveWebView - isWhitelistDomain] inputDomain was invalid: $inputUrl" )
            return false
        }
    }
}
