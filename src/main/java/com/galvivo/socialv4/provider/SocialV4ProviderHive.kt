package com.galvivo.socialv4.provider

import com.galvivo.SocialV4
import com.galvivo.standalone.HiveLifecycle

/** Hive's own social provider: connected while the Hive account holds a player (vid, else uid). */
internal object SocialV4ProviderHive : SocialV4ProviderAdapter(SocialV4.ProviderType.HIVE) {

    override fun isConnected(): Boolean {
        val account = HiveLifecycle.account
        return !(account.vid.takeIf { !it.isNullOrEmpty() } ?: account.uid).isNullOrEmpty()
    }

    override fun getServiceName(): String = "hive"

    override fun disconnect() {
        // Signing out of the Hive account is the sign-in's (AuthV4's) job.
    }
}
