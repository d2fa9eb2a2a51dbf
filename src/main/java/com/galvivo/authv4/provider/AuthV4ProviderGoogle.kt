/*
 * Signs a user in and out with Google using one of two optional modules, a credential sign-in and
 * a Play Services auth sign-in, both loaded lazily from HiveModuleManager. login checks that the
 * needed modules and a server client id exist. Depending on
 * Configuration.useGoogleCredentialSignIn, it then either tries the credential module first or
 * uses Play Services auth alone. Every failed attempt ends in an interactive Play Services
 * sign-in, which carries a growing text of earlier failure reasons. The kind of sign-in that last
 * ran is kept in Property under loginSuccessType, and it steers later logins, logout and
 * getLoginSuccessObject.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn

object AuthV4ProviderGoogle : AuthV4ProviderAdapter(AuthV4.ProviderType.GOOGLE) {
    /**
     * Null when the module isn't registered with HiveModuleManager or isn't a
     * ProviderGoogleSignIn; login then reports -13 CommonLibraryMissing.
     */
    private val googleSignIn: ProviderGoogleSignIn? by lazy {
        HiveModuleManager.getHiveModule(ProviderGoogleSignIn::class.java.name) as? ProviderGoogleSignIn
    }
    /**
     * Needed only when credential sign-in is enabled; if it is null then, login stops with -13
     * CommonLibraryMissing.
     */
    private val googleCredentialSignIn : ProviderGoogleCredentialSignIn? by lazy {
        HiveModuleManager.getHiveModule(ProviderGoogleCredentialSignIn::class.java.name) as? ProviderGoogleCredentialSignIn
    }

    /**
     * Object-level flag, so only the first credential-first login in the process tries a silent
     * sign-in. It is set as soon as that silent call starts, whatever its outcome, and later
     * logins go straight to interactive credential sign-in.
     */
    private var hasSilentSignInRun = false // Silent SignIn 수행 여부
    const val LOGIN_SUCCESS_TYPE = "loginSuccessType" // 값이 credential, playServicesAuth 둘중 하나
    const val LOGIN_TYPE_CREDENTIAL_SIGN_IN = "credential"
    const val LOGIN_TYPE_PLAY_SERVICES_AUTH_SIGN_IN = "playServicesAuth"

    /**
     * With credential sign-in disabled this is always googleSignIn. With it enabled, a stored
     * value of credential or an empty value gives googleCredentialSignIn, and playServicesAuth
     * gives googleSignIn. The result is null if the chosen module is missing.
     */
    fun getLoginSuccessObject(): GoogleSignInModule? {
        return when {
            Configuration.useGoogleCredentialSignIn.not() -> googleSignIn
            Property.INSTANCE.getValue(LOGIN_SUCCESS_TYPE, "") == LOGIN_TYPE_CREDENTIAL_SIGN_IN
                    || Property.INSTANCE.getValue(LOGIN_SUCCESS_TYPE, "") == "" -> googleCredentialSignIn
            else -> googleSignIn
        }
    }

    /**
     * Interactive credential sign-in. On failure the message becomes the first line of a new
     * reason buffer, and the listener is answered by the Play Services sign-in that follows.
     */
    private fun processCredentialSignIn(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processCredentialSignIn")
        googleCredentialSignIn?.signIn { isSuccess, message, account ->
            if (isSuccess && account != null) {
                LoggerImpl.d("[AuthV4GoogleSignIn] googleCredentialSignIn signIn Success.")
                signInSuccessful(true, account, listener)
            } else {
                LoggerImpl.w("[AuthV4GoogleSignIn] googleCredentialSignIn signIn failed. : $message")
                val beforeFailReason = StringBuilder().append("-googleCredentialSignIn signIn failed : $message").append('\n')
                processPlayServicesAuthSignIn(beforeFailReason, listener)
            }
        }
    }

    /**
     * Same fallback as processCredentialSignIn, but it starts from the non-interactive credential
     * call used on the first credential-first login.
     */
    private fun processCredentialSilentSignIn(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processCredentialSilentSignIn")
        googleCredentialSignIn?.silentSignIn { isSuccess, message, account ->
            if (isSuccess && account != null) {
                LoggerImpl.d("[AuthV4GoogleSignIn] processCredentialSilentSignIn Success.")
                signInSuccessful(true, account, listener)
            } else {
                LoggerImpl.d("[AuthV4GoogleSignIn] processCredentialSilentSignIn failed.")
                val beforeFailReason = StringBuilder().append("-processCredentialSilentSignIn failed : $message").append('\n')
                processPlayServicesAuthSignIn(beforeFailReason, listener)
            }
        }
    }

    /**
     * Every failure chain ends here. Saving playServicesAuth before the call makes later
     * credential-first logins skip the credential module, even if this attempt fails. Reasons
     * build up one line at a time and are trimmed at the end: credential failure A followed by
     * failure B gives "-googleCredentialSignIn signIn failed : A\n-processPlayServicesAuthSignIn
     * failed : B" with code -8.
     */
    private fun processPlayServicesAuthSignIn(beforeFailReason: StringBuilder, listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processPlayServicesAuthSignIn")
        saveLoginSuccessType(false)
        googleSignIn?.signIn { isSuccess, message, account ->
            if (isSuccess && account != null) {
                LoggerImpl.d("[AuthV4GoogleSignIn] processPlayServicesAuthSignIn Success.")
                signInSuccessful(false, account, listener)
            } else {
                LoggerImpl.w("[AuthV4GoogleSignIn] processPlayServicesAuthSignIn failed. : $message")
                beforeFailReason.append("-processPlayServicesAuthSignIn failed : $message").append('\n')
                listener.onProviderLoginListener(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4GoogleResponseFailLogin,
                        beforeFailReason.toString().trim()
                    )
                )
            }
        }
    }

    /**
     * Used only when credential sign-in is disabled: a silent Play Services attempt that falls
     * back to the interactive one, with the silent failure as the first reason line.
     */
    private fun processPlayServicesAuthSilentSignIn(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] processPlayServicesAuthSilentSignIn")
        googleSignIn?.silentSignIn { isSuccess, message, account ->
            if (isSuccess && account != null) {
                LoggerImpl.d("[AuthV4GoogleSignIn] processPlayServicesAuthSilentSignIn Success.")
                signInSuccessful(false, account, listener)
                saveLoginSuccessType(false)
            } else {
                LoggerImpl.w("[AuthV4GoogleSignIn]: processPlayServicesAuthSilentSignIn failed. : $message\n Try signIn.")
                val beforeFailReason = StringBuilder().append("-processPlayServicesAuthSilentSignIn failed : $message").append('\n')
                processPlayServicesAuthSignIn(beforeFailReason, listener)
            }
        }
    }

    /**
     * Copies the account into the adapter's provider fields, turning a null openId into an empty
     * string. It marks the provider logged in, reports Success and only then saves which module
     * succeeded. The app id always comes from googleSignIn, even after a credential sign-in.
     */
    private fun signInSuccessful(
        isCredentialSignIn: Boolean,
        account: GoogleSignInModule.GoogleAccount,
        providerLoginListener: ProviderLoginListener
    ) {
        myProviderInfo.providerUserId = account.openId ?: ""
        userToken = account.openIdToken
        userName = account.displayName
        userProfileImage = account.photoUrl
        myProviderInfo.providerAppId = googleSignIn?.googleAppId
        isLogIn = true
        providerLoginListener.onProviderLoginListener(ResultAPI(0, ResultAPI.Code.Success))
        LoggerImpl.d("[AuthV4GoogleSignIn] signInSuccessful: $myProviderInfo")
        saveLoginSuccessType(isCredentialSignIn)
    }

    private fun signInWithCredentialManagerFirst(listener: ProviderLoginListener) {
        // A stored playServicesAuth type, written by any earlier Play Services attempt, skips the
        // credential module entirely and starts with an empty reason buffer.
        if (Property.INSTANCE.getValue(LOGIN_SUCCESS_TYPE) == LOGIN_TYPE_PLAY_SERVICES_AUTH_SIGN_IN) {
            processPlayServicesAuthSignIn(StringBuilder(), listener)
        } else {
            LoggerImpl.d("[AuthV4GoogleSignIn] googleCredentialSignIn silentSignIn start.")
            if (hasSilentSignInRun.not()) {
                processCredentialSilentSignIn(listener)
                hasSilentSignInRun = true
            } else {
                processCredentialSignIn(listener)
            }
        }
    }
    private fun signInWithPlayServicesAuthOnly(listener: ProviderLoginListener) {
        processPlayServicesAuthSilentSignIn(listener)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w("[AuthV4GoogleSignIn] getFriends() - Google is not supported provider.")
        // Google has no friend list here, so this always answers -2
        // AuthV4ProviderNotSupportGetFriends with a null list, posted to the main thread handler.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    -2,
                    ResultAPI.Code.AuthV4ProviderNotSupportGetFriends,
                    "[AuthV4GoogleSignIn] getFriends() - Google is not supported provider."
                ), null
            )
        }
    }

    override fun isProvisionalKey(): Boolean {
        // True only when googleSignIn exists and its server client id isn't blank.
        return googleSignIn?.googleServerClientId?.isNotBlank() ?: false
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] login()")
        // Module checks come before the key check, so a missing module reports -13 rather than -1
        // AuthV4ProviderMissingKey.
        googleSignIn ?: run {
            LoggerImpl.w("[AuthV4GoogleSignIn] login - GoogleSignIn does not exist.")
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GoogleSignIn does not exist."))
            return
        }
        if (Configuration.useGoogleCredentialSignIn) {
            googleCredentialSignIn ?: run {
                LoggerImpl.w("[AuthV4GoogleSignIn] login - GoogleCredentialSignIn does not exist.")
                listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GoogleCredentialSignIn does not exist."))
                return
            }
        }
        if (!isProvisionalKey()) {
            listener.onProviderLoginListener(
                ResultAPI(
                    -1, ResultAPI.Code.AuthV4ProviderMissingKey,
                    "Provisional key does not exist"
                )
            )
            return
        }

        if (Configuration.useGoogleCredentialSignIn) {
            signInWithCredentialManagerFirst(listener)
        } else {
            signInWithPlayServicesAuthOnly(listener)
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.d("[AuthV4GoogleSignIn] logout()")
        // Uses the credential module only when the stored type is credential and credential
        // sign-in is enabled. Unlike getLoginSuccessObject, an empty stored type selects
        // googleSignIn here.
        val googleModule = if (Property.INSTANCE.getValue(LOGIN_SUCCESS_TYPE) == LOGIN_TYPE_CREDENTIAL_SIGN_IN && Configuration.useGoogleCredentialSignIn ) {
            googleCredentialSignIn
        } else {
            googleSignIn
        }
        googleModule?.signOut() { success, message ->
            if (success) {
                LoggerImpl.d("[AuthV4GoogleSignIn] signOut Success.")

                myProviderInfo.providerUserId = ""
                userToken = null
                userName = null
                userProfileImage = null
                myProviderInfo.providerAppId = null
                isLogIn = false
                listener.onProviderLogoutListener(ResultAPI(0, ResultAPI.Code.Success))
                // The stored type is cleared only after a successful sign-out, so the next
                // credential-first login tries the credential module again. A failed sign-out
                // keeps the user fields and the stored type.
                removeLoginSuccessType()
            } else {
                LoggerImpl.d("[AuthV4GoogleSignIn] signOut failed.")
                listener.onProviderLogoutListener(
                    ResultAPI(
                        -8, ResultAPI.Code.AuthV4GoogleResponseFailLogout,
                        message
                    )
                )
            }
        }?:run{
            // Reached when the selected module is null.
            listener.onProviderLogoutListener(
                ResultAPI(
                    -1,
                    ResultAPI.Code.AuthV4GoogleNotSupported,
                    "Create the Google Api Client failed."
                )
            )
        }
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    /**
     * Removing the type makes credential-enabled lookups in getLoginSuccessObject see an empty
     * value and pick googleCredentialSignIn.
     */
    fun removeLoginSuccessType() {
        Property.INSTANCE.removeValue(LOGIN_SUCCESS_TYPE)
        Property.INSTANCE.writeProperties()
    }

    /**
     * credential and playServicesAuth are the only two values this class writes under
     * loginSuccessType. Each write is followed by writeProperties, as in removeLoginSuccessType.
     */
    fun saveLoginSuccessType(isCredentialSignIn: Boolean) {
        if (isCredentialSignIn) {
            Property.INSTANCE.setValue(LOGIN_SUCCESS_TYPE, LOGIN_TYPE_CREDENTIAL_SIGN_IN)
        } else {
            Property.INSTANCE.setValue(LOGIN_SUCCESS_TYPE, LOGIN_TYPE_PLAY_SERVICES_AUTH_SIGN_IN)
        }
        Property.INSTANCE.writeProperties()
    }

}
