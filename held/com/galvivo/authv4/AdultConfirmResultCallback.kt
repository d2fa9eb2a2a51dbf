/*
 * Bridges a callback-style adult confirmation result into a suspended coroutine by resuming it
 * with the result paired with the optional identity.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.authv4.IdentityVerification
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AdultConfirmResultCallback(private val cont: CancellableContinuation<Pair<ResultAPI, IdentityVerification.Identity?>>) : (ResultAPI, IdentityVerification.Identity?) -> Unit {

    override fun invoke(adultConfirmResult: ResultAPI, identity: IdentityVerification.Identity?) {
        LoggerImpl.d("[onSignInFinish] adultConfirmResult: $adultConfirmResult")

        // The isActive check stops a repeat call, or a call after cancellation, from resuming the
        // continuation again.
        if (cont.isActive) {
            cont.resume(Pair(adultConfirmResult, identity))
        }
    }
}
