/*
 * Defines the shared base for identity-provider adapters plus a companion-level registry that
 * routes login, logout and activity events to them. Each adapter puts itself into providerMap
 * while it is being constructed, keyed by its ProviderType. The companion's login and logout find
 * an adapter there or through getInstance, then hand the caller's listener on to it. The
 * companion's own error and summary results go through mainThreadHandler, so those listeners run
 * on the main thread. A lifecycle listener registered when the companion loads forwards each
 * host-activity event to every adapter already in providerMap.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Module
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * A subclass written as a Kotlin object, such as AuthV4ProviderAppleGameCenter, runs this
 * constructor only on its first access. Until something touches it, for example getInstance, it is
 * absent from providerMap and receives no lifecycle events.
 */
abstract class AuthV4ProviderAdapter(providerType: AuthV4.ProviderType) {

    interface ProviderLoginListener {
        fun onProviderLoginListener(result: ResultAPI)
    }

    interface ProviderLogoutListener {
        fun onProviderLogoutListener(result: ResultAPI)
    }

    interface ProviderFriendsListener {
        fun onProviderFriendsListener(result: ResultAPI, providerUserIdList: ArrayList<String>?)
    }

    interface ProviderGetProfileListener {
        fun onProviderGetProfileListener(result: ResultAPI)
    }

    val myProviderInfo: AuthV4.ProviderInfo
    init {
        myProviderInfo = AuthV4.ProviderInfo(providerType)
        // A HashMap put, so a second adapter constructed for the same type replaces the first. For
        // FACEBOOK this entry is the only source: getInstance returns whatever is stored here for
        // that type.
        providerMap[myProviderInfo.providerType] = this
    }

    open var isLogIn = false
    open var userToken: String? = null
    open var userCode: String? = null
    /**
     * Read live from myProviderInfo on each call rather than kept as a separate field.
     */
    open fun getUserId() = myProviderInfo.providerUserId
    open var userProfileImage: String? = null
    open var userName: String? = null

    fun isSetCheckProviderListener(): Boolean {
        return (AuthV4Impl.checkProviderListener != null)
    }
    /**
     * Sends a default success ResultAPI with the given info. When no checkProviderListener is set,
     * the safe call makes this do nothing.
     */
    fun notifyChangedProviderInfo(providerInfo: AuthV4.ProviderInfo) {
        AuthV4Impl.checkProviderListener?.onDeviceProviderInfo(ResultAPI(), providerInfo)
    }

    val idpType: AuthV4.ProviderType get() = myProviderInfo.providerType
    fun getIdpAppId(): String { return myProviderInfo.providerAppId }
    /**
     * Recomputed from Configuration.metaData on every call; nothing is cached.
     */
    fun getIdpGetEmailState(): Boolean { return getProviderEmailState() }

    abstract fun login(listener: ProviderLoginListener)

    abstract fun logout(listener: ProviderLogoutListener)
    abstract fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean)

    abstract fun isProvisionalKey(): Boolean

    abstract fun getFriends(listener: ProviderFriendsListener)
    open fun getProfile() {
        getProfile(null)
    }
    open fun getProfile(listener: ProviderGetProfileListener?) {
        val result: ResultAPI
        if (!userProfileImage.isNullOrBlank() && userProfileImage!!.startsWith("http")) {
            result = ResultAPI()
        } else {
            val message = "[Provider $idpType] - getProfile : userProfileImage is null or blank."
            LoggerImpl.w(message)
            result = ResultAPI(-9, ResultAPI.Code.AuthV4ProfileResponseFail, message)
        }
        // Posted even when already on the main thread, so the listener runs after getProfile
        // returns. With a null listener only the log is observable.
        mainThreadHandler.post {
            listener?.onProviderGetProfileListener(result)
        }
    }

    /**
     * Default no-op hooks; the companion fan-out below calls them for every registered adapter.
     */
    open fun onStart() {}
    open fun onStop() {}
    open fun onResume() {}
    open fun onSaveInstanceState(outState: Bundle?) {}
    open fun onDestroy() {}
    open fun onResult(requestCode: Int, resultCode: Int, data: Intent?){}
    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onNewIntent(intent: Intent?){}

    /**
     * Kotlin lazy evaluates once per adapter and also caches a null result. Configuration changes
     * made after the first read are therefore not seen.
     */
    val providerJsonObject by lazy { getProviderFromHiveConfig() }
    open fun getProviderFromHiveConfig(): JSONObject? {
        val idpKey = providerKeyChecker(idpType.value)
        return Configuration.getProviderFromHiveConfig(idpKey)
    }
    /**
     * SIGNIN_APPLE's type value is looked up in the configuration under "signinwithapple"; every
     * other value is used as-is.
     */
    private fun providerKeyChecker(key: String): String {
        return when (key) {
            AuthV4.ProviderType.SIGNIN_APPLE.value -> "signinwithapple"
            else -> key
        }
    }
    /**
     * Scans the metadata's idp_email_collection for the first entry whose idp equals idpType.value
     * and returns its state. Only "true", "TRUE" or "1" count as true, so "True" or a missing
     * state give false. Missing metadata, no array or no match also return false.
     */
    private fun getProviderEmailState(): Boolean {
        val hiveConfigJsonObject = Configuration.metaData
        hiveConfigJsonObject?.let {
            val jsonArrayIdpEmailCollection = it.optJSONArray("idp_email_collection")
            jsonArrayIdpEmailCollection?.let { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    val content = jsonArray.optJSONObject(i)
                    // optJSONObject yields null for entries that are not objects, so those entries
                    // are skipped.
                    content?.let {
                        if (it.optString("idp") == idpType.value) {
                            val bStateValue = when (it.optString("state")) {
                                "true", "TRUE", "1" -> true
                                else -> false
                            }
                            LoggerImpl.d("[Provider $idpType] getProviderEmailState: $bStateValue")
                            return bStateValue
                        }
                    }
                }
            }
        }
        return false
    }

    companion object {
        private val providerMap: HashMap<AuthV4.ProviderType, AuthV4ProviderAdapter> = hashMapOf()
        /**
         * Returns true when the class can be loaded. Any Exception from Class.forName is swallowed
         * and reported as false.
         */
        private fun findClassForName(className: String): Boolean {
            try {
                Class.forName(className)
                return true
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * When both listeners are non-null, only the login listener is called; when both are null,
         * the posted block does nothing. Each public overload passes exactly one listener.
         */
        private fun toMainThread(result: ResultAPI, loginListener: ProviderLoginListener?, logoutListener: ProviderLogoutListener?) {
            mainThreadHandler.post {
                when {
                    (loginListener != null) -> loginListener.onProviderLoginListener(result)
                    (logoutListener != null) -> logoutListener.onProviderLogoutListener(result)
                }
            }
        }
        fun toMainThread(result: ResultAPI, loginListener: ProviderLoginListener?) {
            this.toMainThread(result, loginListener, null)
        }

        fun toMainThread(result: ResultAPI, logoutListener: ProviderLogoutListener?) {
            this.toMainThread(result, null, logoutListener)
        }

        /**
         * Companion initializers run in textual order, so this handler exists before the init
         * block below registers the lifecycle listener. Posts through it run on the main thread
         * whatever thread the caller is on.
         */
        val mainThreadHandler = Handler(Looper.getMainLooper())

        init {
            // The game activity's events reach the providers through the fan-out below: a
            // provider's sign-in activity answers in onActivityResult.
            HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
                // The Activity argument is dropped; adapters receive only the bundle, intent or
                // result data.
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) = onActivityCreated(activity, savedInstanceState)
                override fun onStart(activity: Activity) = onActivityStarted()
                override fun onResume(activity: Activity) = onActivityResumed(activity)
                override fun onStop(activity: Activity) = onActivityStopped()
                override fun onDestroy(activity: Activity) = onActivityDestroyed()
                override fun onNewIntent(activity: Activity, intent: Intent?) = onActivityNewIntent(intent)
                override fun onSaveInstanceState(activity: Activity, outState: Bundle?) = onActivitySaveInstanceState(outState)
                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
                    AuthV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
            })
        }

        /**
         * Calls logout on each type's adapter with a no-op listener and does not wait for any of
         * them. It then reports success at once, regardless of the individual outcomes.
         * getInstance here may first initialize adapter objects, registering them in providerMap.
         */
        fun allLogout(logoutListener: ProviderLogoutListener) {
            LoggerImpl.i(AuthV4.TAG, "AuthV4ProviderAdapter.allLogout()")
            AuthV4.ProviderType.values().forEach { providerType ->
                try {
                    getInstance(providerType)?.logout(object : ProviderLogoutListener {
                        override fun onProviderLogoutListener(result: ResultAPI) {}
                    })
                } catch (t: Throwable) {
                    LoggerImpl.w(AuthV4.TAG, "ProviderImpl all logout exception: ${t.message}")
                }
            }
            toMainThread(ResultAPI(), logoutListener)
        }

        fun login(providerType: AuthV4.ProviderType, loginListener: ProviderLoginListener) {
            // Uses the registry first and falls back to getInstance. For example, WECHAT without
            // an AuthV4Module provider resolves to null and gets -13 CommonLibraryMissing on the
            // main thread.
            val providerAdapter = providerMap[providerType] ?: getInstance(providerType)
            if (providerAdapter == null) {
                val msg = "[login] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, msg)
                toMainThread(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, msg), loginListener)
            } else {
                // The wrapper passes the adapter's result through unchanged and does not re-post
                // it. The listener therefore runs on whatever thread the adapter reports from.
                providerAdapter.login(object : ProviderLoginListener {
                    override fun onProviderLoginListener(result: ResultAPI) {
                        loginListener.onProviderLoginListener(result)
                    }
                })
            }
        }
        fun logout(providerType: AuthV4.ProviderType, logoutListener: ProviderLogoutListener) {
            val providerAdapter = providerMap[providerType] ?: getInstance(providerType)
            if (providerAdapter == null) {
                val msg = "[logout] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, msg)
                toMainThread(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, msg), logoutListener)
            } else {
                providerAdapter.logout(object : ProviderLogoutListener {
                    override fun onProviderLogoutListener(result: ResultAPI) {
                        logoutListener.onProviderLogoutListener(result)
                    }
                })
            }
        }

        /**
         * Only adapters already present in providerMap are notified, and the HashMap iteration
         * order between them is unspecified.
         */
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            providerMap.values.forEach {
                it.onCreate(savedInstanceState)
            }
        }
        fun onActivityDestroyed() {
            providerMap.values.forEach {
                it.onDestroy()
            }
        }
        fun onActivityNewIntent(intent: Intent?) {
            providerMap.values.forEach {
                it.onNewIntent(intent)
            }
        }
        /**
         * Every registered adapter sees every activity result, so each one has to recognise its
         * own requestCode.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            providerMap.values.forEach {
                it.onResult(requestCode, resultCode, data)
            }
        }
        fun onActivityResumed(activity: Activity) {
            providerMap.values.forEach {
                it.onResume()
            }
        }
        fun onActivitySaveInstanceState(outState: Bundle?) {
            providerMap.values.forEach {
                it.onSaveInstanceState(outState)
            }
        }
        fun onActivityStarted() {
            providerMap.values.forEach {
                it.onStart()
            }
        }
        fun onActivityStopped() {
            providerMap.values.forEach {
                it.onStop()
            }
        }
        /**
         * Built-in types map to their adapter objects. FACEBOOK is returned only if already
         * registered, and WECHAT, QQ, HUAWEI and LINE come from AuthV4Module. Those cases, plus
         * any type not listed, can yield null.
         */
        fun getInstance(providerType: AuthV4.ProviderType): AuthV4ProviderAdapter? {
            return when (providerType) {
                AuthV4.ProviderType.HIVE -> AuthV4ProviderHive
                AuthV4.ProviderType.FACEBOOK -> providerMap[providerType]
                AuthV4.ProviderType.GOOGLE -> AuthV4ProviderGoogle
                AuthV4.ProviderType.VK -> AuthV4ProviderVk
                AuthV4.ProviderType.APPLE -> AuthV4ProviderAppleGameCenter
                AuthV4.ProviderType.WEVERSE -> AuthV4ProviderWeverse
                AuthV4.ProviderType.GOOGLE_PLAY_GAMES -> AuthV4ProviderGooglePlayGames
                AuthV4.ProviderType.FUNTAP -> AuthV4ProviderFuntap
                AuthV4.ProviderType.STEAM -> AuthV4ProviderSteam
                AuthV4.ProviderType.SIGNIN_APPLE -> AuthV4ProviderAppleSignIn
                // optional
                AuthV4.ProviderType.WECHAT -> AuthV4Module.getProvider(providerType = AuthV4.ProviderType.WECHAT)?.getProviderModuleInstance()
                AuthV4.ProviderType.QQ -> AuthV4Module.getProvider(providerType = AuthV4.ProviderType.QQ)?.getProviderModuleInstance()
                AuthV4.ProviderType.HUAWEI -> AuthV4Module.getProvider(providerType = AuthV4.ProviderType.HUAWEI)?.getProviderModuleInstance()
                AuthV4.ProviderType.LINE -> AuthV4Module.getProvider(providerType = AuthV4.ProviderType.LINE)?.getProviderModuleInstance()
                AuthV4.ProviderType.X -> AuthV4ProviderX
                AuthV4.ProviderType.TELEGRAM -> AuthV4ProviderTelegram
                AuthV4.ProviderType.XIAOMI -> AuthV4ProviderXiaomi
                else -> null
            }
        }
    }

    interface ProviderPlayerIdListener {
        /**
         * Either playerId or authCode may be null alongside the result.
         */
        fun onResult(resultAPI: ResultAPI, playerId: String?, authCode: String?)
    }
}
