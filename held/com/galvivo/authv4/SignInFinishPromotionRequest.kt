/*
 * Requests promotion download info with the flag set to true, as one sign-in finish step.
 */
package com.galvivo.authv4

internal class SignInFinishPromotionRequest {

    fun execute() {
        AuthV4Impl.requestPromotionDownloadInfo(true)
    }
}
