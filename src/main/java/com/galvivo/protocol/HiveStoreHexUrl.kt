package com.galvivo.protocol

// The server's addresses are not known: every zone is left empty (see README).
object HiveStoreHexUrl {
    var real = ""

    var sandbox = ""

    var test = ""

    var dev = ""
}
