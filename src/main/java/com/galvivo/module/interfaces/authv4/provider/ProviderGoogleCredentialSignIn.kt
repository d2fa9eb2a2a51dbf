package com.galvivo.module.interfaces.authv4.provider

/**
 * The Google sign-in module on the Credential Manager
 * (module.googlecredentialsignin.HiveModuleGoogleCredentialSignIn); it serves as the Google
 * sign-in module too.
 */
interface ProviderGoogleCredentialSignIn : ProviderGoogleSignIn
