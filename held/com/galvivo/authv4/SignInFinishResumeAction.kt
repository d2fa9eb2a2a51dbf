/*
 * A no-argument callback that resumes a waiting coroutine with null, but only while it is still
 * active.
 */
package com.galvivo.authv4

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class SignInFinishResumeAction(private val cont: CancellableContinuation<Any?>) : () -> Unit {

    override fun invoke() {
        if(cont.isActive) {
            cont.resume(null)
        }
    }
}
