/*
 * Declares the adult-confirmation module: a screen started with an optional identity, and a
 * callback lookup of the hashed DI.
 */
package com.galvivo.module.interfaces.authv4

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModule

/** The adult-confirmation module (authv4.adultconfirm.AdultConfirm). */
interface AdultConfirm : HiveModule {
    fun show(activity: Activity, identity: IdentityVerification.Identity?, listener: (ResultAPI, IdentityVerification.Identity?) -> Unit)
    fun getHashedDi(listener: (ResultAPI, String?) -> Unit)
}
