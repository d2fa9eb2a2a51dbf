package com.galvivo.protocol

/**
 * Hex-encoded base address of the adult-confirm server per zone (UrlManager.AdultConfirm); the
 * addresses are not known here, so all are empty until set.
 */
object AdultConfirmHexUrl {
    var real = ""

    var sandbox = ""

    var test = ""

    var dev = ""
}
