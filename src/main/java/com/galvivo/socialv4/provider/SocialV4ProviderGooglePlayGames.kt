/*
 * Exposes Google Play Games as a social provider by delegating to a ProviderGooglePlayGames module
 * that is resolved lazily from HiveModuleManager. The games-v2 check, connection state, token
 * requests and player-id requests all go through that module. When the module is absent, isGamesV2
 * and isConnected return false and the signIn-based calls do nothing. Token and player-id requests
 * both run the module's signIn and pass the token it returns to the listener.
 */
package com.galvivo.socialv4.provider

import android.annotation.SuppressLint
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object SocialV4ProviderGooglePlayGames : SocialV4ProviderAdapter(providerType = SocialV4.ProviderType.GOOGLE_PLAY_GAMES) {

    //----------------------------------------------------------------------------------------------
    // Override.
    //----------------------------------------------------------------------------------------------

    override fun isGamesV2(): Boolean {
        // Games v2 is reported exactly when the module could be resolved.
        return googlePlayGames != null
    }

    override fun isConnected(): Boolean {
        // Uses the module's last authentication state; a missing module counts as not connected.
        return googlePlayGames?.lastAuthenticated() ?: false
    }

    override fun disconnect() {
        // nothing GooglePlayGames do not have disconnected
    }

    override fun getServiceName(): String {
        return "googlepgs"
    }

    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        // Each token request runs signIn; a null token gives error_code -9 and no token key, and
        // if building the JSON throws, an empty object is sent.
        googlePlayGames?.signIn { token, msg ->
            runCatching {
                JSONObject().apply {
                    put("service", getServiceName())
                    put("type", "social/request_user_token")

                    if (token != null) {
                        put("token", token)
                        put("error_code", 0)
                    } else {
                        put("error_code", -9)
                        LoggerImpl.w("handleSocialRequestUserTokenScheme: ${msg}")
                    }
                }
            }.getOrElse { JSONObject() }.apply {
                listener.onResult(this)
            }
        }

    }

    //----------------------------------------------------------------------------------------------
    // function for game_services_v2.
    //----------------------------------------------------------------------------------------------
    override fun requestPlayerId(listener: SocialV4RequestListener) {
        // A null or blank token becomes a failure ResultAPI with an empty payload; otherwise the
        // payload is a JSON object holding only the token.
        googlePlayGames?.signIn { jwt, msg ->
            if (jwt.isNullOrBlank()) {
                listener.onComplete(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, msg), "")
            } else {
                ResultAPI().run result@{
                    JSONObject().apply {
                        put("token", jwt)
                    }.run {
                        listener.onComplete(this@result, this.toString())
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Member.
    //----------------------------------------------------------------------------------------------
    private val googlePlayGames : ProviderGooglePlayGames? by lazy {
        // Resolved once on first use; as? gives null when the module is absent or of another type.
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }
}
