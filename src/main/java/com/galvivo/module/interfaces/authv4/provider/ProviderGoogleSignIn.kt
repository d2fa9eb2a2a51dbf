package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModule

/** The Google sign-in module. */
interface ProviderGoogleSignIn : GoogleSignInModule, HiveModule
