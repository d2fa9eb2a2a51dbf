package com.galvivo.standalone

import android.content.Context
import android.provider.Settings
import com.galvivo.core.OauthToken
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's lifecycle as modules hear it: initialization finished, sign-in, URIs to process; and
 * the account of the player (with the device id) as it stands.
 */
object HiveLifecycle {
    private val listeners = CopyOnWriteArrayList<HiveLifecycleListener>()

    /** What a module hears; each event is a no-op unless overridden. */
    interface HiveLifecycleListener {
        fun onInitializeFinished() {}
        fun onSetupFinished() {}
        fun onSignIn(hiveAccount: HiveAccount) {}
        fun onProcessUri(uri: String) {}
    }

    /** The player's account: device id, user id and player (vid) id with their sessions, and its token. */
    class HiveAccount(
        var did: String? = null,
        var uid: String? = null,
        var uidSession: String? = null,
        var vid: String? = null,
        var vidSession: String? = null,
        var vidType: String? = null,
        var oauthToken: OauthToken? = null,
    )

    @get:JvmName("account")
    @set:JvmName("account")
    var account = HiveAccount()

    @JvmStatic
    fun getAccount(): HiveAccount = account

    @get:JvmName("did")
    val did: String?
        get() = account.did

    @JvmStatic
    fun getDid(): String? = did

    @JvmStatic
    fun registerHiveLifecycleListeners(listener: HiveLifecycleListener) {
        listeners.addIfAbsent(listener)
    }

    /**
     * The game's start reports that initialization finished: the account takes the device's id
     * unless it has one, and the listeners hear it.
     */
    @JvmStatic
    fun onInitializeFinished(context: Context) {
        if (account.did == null) account.did = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        for (listener in listeners) listener.onInitializeFinished()
    }

    /** A player signed in: the account becomes theirs and the listeners hear it. */
    @JvmStatic
    fun onSignIn(hiveAccount: HiveAccount) {
        account = hiveAccount
        for (listener in listeners) listener.onSignIn(hiveAccount)
    }

    /** A URI for the modules to process (e.g. "interwork://hive/iapupdated" after a purchase). */
    @JvmStatic
    fun onProcessUri(uri: String) {
        for (listener in listeners) listener.onProcessUri(uri)
    }
}
