/*
 * Pairs an outcome code with an optional message; only Code.Success counts as success, and every
 * other code is a failure.
 */
package com.galvivo.core

/** The outcome of one network call. */
class Result(var code: Code, var message: String? = "") {
    enum class Code { Success, Failed, InvalidParameters, Timeout, Unknown, NotConnected, DecryptionFailed }

    val isSuccess: Boolean get() = code == Code.Success
    val isFailure: Boolean get() = !isSuccess

    override fun toString() = "Result(code=$code, message=$message)"
}
