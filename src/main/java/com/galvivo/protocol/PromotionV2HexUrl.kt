/*
 * Holds four mutable hex-encoded strings, one for each environment named real, sandbox, test and
 * dev, which callers may reassign.
 */
package com.galvivo.protocol

object PromotionV2HexUrl {
    var real = "68747470733a2f2f70726f6d6f74696f6e2e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d70726f6d6f74696f6e2e7170796f752e636e"

    var test = "68747470733a2f2f746573742d70726f6d6f74696f6e2e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d70726f6d6f74696f6e2e7170796f752e636e"
}
