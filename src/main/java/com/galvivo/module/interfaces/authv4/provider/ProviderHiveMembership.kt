package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.module.HiveModule
import com.galvivo.protocol.ProtocolResponse

/** The Hive membership module: its sessions, its profile and its sign-in. */
interface ProviderHiveMembership : HiveModule {
    val hiveSession: String?
    val memberSession: String?
    val profileImg: String?
    val profileName: String?

    /** The session request, with the server's answer. */
    interface GetSession {
        val response: ProtocolResponse
    }

    fun getSession(playerInfo: AuthV4.PlayerInfo, listener: (getSession: GetSession, hiveSession: String?, memberSession: String?) -> Unit)

    /** Calls back with the membership id and the two sessions, null when canceled. */
    fun login(activity: Activity, playerInfo: AuthV4.PlayerInfo?, did: String?, listener: (hiveId: String?, hiveSession: String?, hiveSessionToken: String?) -> Unit)

    fun logout()
}
