/*
 * Carries a ResultAPI inside a thrown exception so whoever catches it can read iapResult.
 */
package com.galvivo.iapv4

import com.galvivo.ResultAPI

class IapException : Exception {

    var iapResult: ResultAPI
        internal set

    /**
     * The message is e.toString(), so it includes the cause's class name as well as its message.
     */
    internal constructor(resultCode: Int, code: ResultAPI.Code, e: Exception) : this(ResultAPI(resultCode, code, e.toString()), e)

    internal constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String, e: Exception) : this(ResultAPI(resultCode, code, resultMsg), e)

    internal constructor(resultCode: Int, code: ResultAPI.Code, resultMsg: String) : this(ResultAPI(resultCode, code, resultMsg))

    @JvmOverloads
    internal constructor(result: ResultAPI, e: Exception? = null) : super(result.message, e) {
        this.iapResult = result
    }
}
