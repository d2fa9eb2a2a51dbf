package com.galvivo.authv4

import com.galvivo.AuthV4

/** The signed-in account as the providers read it. */
object AuthV4Account {
    var playerInfo: AuthV4.PlayerInfo? = null
}
