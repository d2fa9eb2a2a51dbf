package com.galvivo.authv4

import com.galvivo.AuthV4

/** The sign-in implementation's state that the providers read. */
object AuthV4Impl {
    var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
}
