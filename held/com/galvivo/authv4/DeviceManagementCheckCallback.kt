/*
 * Adapts a device management check callback to a suspended coroutine. A failure is passed through
 * unchanged, and any other result is replaced by a newly built ResultAPI().
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class DeviceManagementCheckCallback(private val cont: CancellableContinuation<ResultAPI>) : (ResultAPI) -> Unit {

    override fun invoke(checkDeviceResult: ResultAPI) {
        LoggerImpl.d("checkDeviceResult: $checkDeviceResult")

        if (checkDeviceResult.isFailure) {
            if (cont.isActive) {
                cont.resume(checkDeviceResult)
            }
        } else {
            // Resumes only while the continuation is still active.
            if (cont.isActive) {
                cont.resume(ResultAPI())
            }
        }
    }
}
