/*
 * Declares the identity-verification module: a screen opened on an optional auth url that calls
 * back with an Identity, and a suspending signature exchange for an account.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.module.HiveModule
import com.galvivo.standalone.HiveLifecycle

/** The identity-verification module (authv4.identityverification.IdentityVerification). */
interface IdentityVerification : HiveModule {
    /**
     * The listener gets a ResultAPI and the Identity, which may be null.
     */
    fun show(activity: Activity, authUrl: String?, listener: (ResultAPI, Identity?) -> Unit)
    /**
     * Suspends, and may return null instead of the identity.
     */
    suspend fun exchangeSignature(account: HiveLifecycle.HiveAccount, identity: Identity): Identity?

    /** The identity the verification page hands back through the SDK's scheme. */
    class Identity(
        val code: Int,
        val message: String,
        val scheme: Scheme,
        val diHash: String?,
        val phoneCode: String?,
        val phoneNumber: String?,
        val birthday_ymd: String?,
        val birthday_y_m_d: String?,
        var signature: String?,
        var signatureResultCode: String?,
        val identitySignature: String?,
    ) {
        // Leaves out scheme, birthday_ymd, signature and identitySignature.
        override fun toString() = "Identity(code=$code, message=$message, diHash=$diHash, phoneCode=$phoneCode, " +
            "phoneNumber=$phoneNumber, birthday=$birthday_y_m_d, signatureResultCode=$signatureResultCode)"
    }
}
