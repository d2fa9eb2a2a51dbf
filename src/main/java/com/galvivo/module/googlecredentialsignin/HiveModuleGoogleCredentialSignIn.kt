/*
 * Signs a user in with Google through the Android Credential Manager and turns the returned ID
 * token into a GoogleAccount. Both signIn and silentSignIn go through processSignInRequest. It
 * checks Play Services and the server client id, returns the cached credential if there is one,
 * and otherwise builds a request with a fresh nonce and calls getCredential. processSignInResult
 * then parses the response, and createGoogleAccount accepts a token only if its nonce equals the
 * generated one. The nonce and the cached credential are shared state; signOut clears the cached
 * objects after clearing the Credential Manager state.
 */
package com.galvivo.module.googlecredentialsignin

import android.content.Context
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.GoogleSignInModule.GoogleAccount
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleCredentialSignIn
import com.galvivo.ui.Resource
import java.security.SecureRandom
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * context is read only by the non-UI Play Services check; all UI work uses HiveActivity's most
 * recent activity instead.
 */
class HiveModuleGoogleCredentialSignIn(val context: Context) : ProviderGoogleCredentialSignIn {

    /**
     * Keys looked up in the "google" provider JSON of the hive config.
     */
    private val keyGooglePlayAppId = "@playAppId"
    private val keyGoogleServerClientId = "@serverClientId"

    /**
     * Read once on first access, so later config changes are not seen; it is empty when the key or
     * the provider entry is absent.
     */
    @get:JvmName("googleAppIdRead") private val googleAppId: String by lazy {
        providerFromHiveConfig.optString(keyGooglePlayAppId, "")
    }
    private var requestOptionsEmail = true
    private var requestOptionsServerAuthCode = false

    /**
     * Holds the last request built by getCredentialRequest, or null if building it threw;
     * resetGoogleObject clears it.
     */
    private var getCredentialRequest: GetCredentialRequest? = null
    /**
     * Credential from the last successful sign-in; getCurrentAccount rebuilds the account from it,
     * and every failure path sets it back to null.
     */
    private var googleIdTokenCredential: GoogleIdTokenCredential? = null

    /**
     * Bound to whichever activity is most recent on first use and reused afterwards.
     */
    private val credentialManager: CredentialManager by lazy {
        CredentialManager.create(HiveActivity.getRecentActivity())
    }

    /**
     * Replaced each time a request is built; any token whose nonce claim differs from the latest
     * value is rejected by createGoogleAccount.
     */
    private lateinit var generatedNonce: String

    /** Sign-In Setup Validation. */
    private fun checkInvalidSetup(ui: Boolean = false) : Pair<Boolean, String?> {
        // With ui true the recent activity is passed in place of context; signIn paths use true
        // and signOut uses the default false.
        if (!Android.isGooglePlayServicesAvailable(
                context = if (ui) HiveActivity.getRecentActivity() else context,
                ui = ui)
        ) {
            return Pair(true, "Google Play Services not available.")
        }
        // Blank means all three sources tried by getGoogleServerClientId came up empty.
        if (getGoogleServerClientId().isBlank()) {
            return Pair(true, "Provisional key does not exist.")
        }
        // The first value is true only when setup is invalid; the second carries the reason.
        return Pair(false, null)
    }

    /** Transfer [GoogleIdTokenCredential] to [GoogleAccount]. */
    private fun createGoogleAccount(account: GoogleIdTokenCredential?): GoogleAccount? {

        return account?.let {
            val decodedIdToken = decodeIdToken(it.idToken)

            // If the token does not have three dot-separated parts, decodeIdToken returns null,
            // the comparison is against null, and the account is rejected; the return exits
            // createGoogleAccount, not just the let.
            if (generatedNonce != decodedIdToken?.optString("nonce")) {
                LoggerImpl.w("[GoogleCredentialSignIn] createGoogleAccount, nonce match verification failed")
                return null
            }
            LoggerImpl.d("[GoogleCredentialSignIn] createGoogleAccount, nonce match verification success")

            // openId and email come from the decoded payload's "sub" and "email" claims, and
            // optString yields "" if a claim is missing; display name and photo come from the
            // credential object.
            object : GoogleAccount {
                private val openId = decodedIdToken?.optString("sub")
                private val openIdToken = it.idToken
                private val displayName = it.displayName
                private val photoUrl = it.profilePictureUri?.toString()
                private val email = decodedIdToken?.optString("email")
                private val serverAuthCode: String? = null // code is not offering server auth code for credential

                override fun getOpenId(): String? {
                    return openId
                }

                override fun getOpenIdToken(): String? {
                    return openIdToken
                }

                override fun getDisplayName(): String? {
                    return displayName
                }

                override fun getPhotoUrl(): String? {
                    return photoUrl
                }

                override fun getEmail(): String? {
                    return email
                }

                override fun getServerAuthCode(): String? {
                    return serverAuthCode
                }

                override fun toString(): String {
                    return """[GoogleAccount] : 
    openId: ${getOpenId()}
    openIdToken : ${getOpenIdToken()}
    displayName : ${getDisplayName()}
    photoUrl : ${getPhotoUrl()}
    email : ${getEmail()}
    serverAuthCode : ${getServerAuthCode()}
"""
                }
            }
        }
    }

    /** Decode IdToken. */
    private fun decodeIdToken(idToken: String): JSONObject? {
        // A JWT has the form header.payload.signature; only the middle part is decoded, e.g.
        // "a.b.c" decodes "b".
        val parts = idToken.split(".")
        if (parts.size == 3) {
            val payload = parts[1]
            // URL_SAFE matches the base64url alphabet used in JWT segments; a payload that is not
            // valid JSON makes JSONObject throw, and the caller does not catch it.
            val decoded = Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP)
            return JSONObject(String(decoded))
        }
        return null
    }

    /** generate random base64 string for nonce. */
    private fun generateRandomBase64String(): String {
        // 15 bytes size random bytes array
        val randomBytes = ByteArray(15)
        // obtain random values
        SecureRandom().nextBytes(randomBytes)
        // encode the bytes to base64 string
        val base64String = Base64.encodeToString(randomBytes, Base64.URL_SAFE or Base64.NO_WRAP)
        // take the first 20 characters of it
        return base64String.take(20)
    }

    /** build credential request; silent sign-in filters by authorized accounts. */
    private fun getCredentialRequest(useSilentSignIn: Boolean) = runCatching {

        // The nonce must be set before either option builder runs, because both embed it. 15
        // random bytes are 120 bits, which encode to exactly 20 base64 characters (120 / 6), so
        // take(20) keeps the whole string.
        generatedNonce = generateRandomBase64String()

        // Silent sign-in asks for already authorized accounts with auto-select; the interactive
        // path uses the Sign in with Google option instead.
        if (useSilentSignIn) {
            GetCredentialRequest.Builder()
                .addCredentialOption(getGoogleIdOption()).build()
        } else {
            GetCredentialRequest.Builder()
                .addCredentialOption(getSignInWithGoogleOption()).build()
        }
    }.onFailure {
        // runCatching turns any builder exception into a logged null, which processSignInRequest
        // reports as a failure.
        LoggerImpl.w("[GoogleCredentialSignIn] Create GetCredentialRequest Exception : $it")
    }.getOrNull().also {
        // Stores the result in the field even when it is null.
        getCredentialRequest = it
    }

    /** return GetGoogleIdOption object. */
    private fun getGoogleIdOption(): GetGoogleIdOption {
        // Filtering by authorized accounts limits candidates to accounts already used with this
        // app, and auto-select lets a single match be picked without a chooser.
        val builder = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(getGoogleServerClientId())
            .setAutoSelectEnabled(true)

        return builder.setNonce(generatedNonce).build()
    }

    /** return providerGoogle json object in hive config. */
    private val providerFromHiveConfig: JSONObject
        get() = Configuration.getProviderFromHiveConfig("google") ?: JSONObject()

    /**
     * returns GetSignInWithGoogleOption object.
     */
    private fun getSignInWithGoogleOption(): GetSignInWithGoogleOption {
        val serverClientId = getGoogleServerClientId()

        // A null hosted domain filter places no domain restriction on the accounts offered.
        return GetSignInWithGoogleOption(serverClientId = serverClientId, hostedDomainFilter = null, nonce = generatedNonce)
    }

    /** Common proceed request for normal signIn & silentSignIn. */
    private fun processSignInRequest(useSilentSignIn: Boolean, listener: (Boolean, String?, GoogleAccount?) -> Unit) {

        // ui is true here, so the availability check runs against the recent activity.
        val (checkInvalidSetup, checkInvalidSetupErrorMessage) = checkInvalidSetup(ui = true)
        if (checkInvalidSetup) {
            LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest check setup : $checkInvalidSetupErrorMessage")
            listener.invoke(false, checkInvalidSetupErrorMessage, null)
            return
        }

        // A cached credential that still passes the nonce check short-circuits both flows; success
        // is reported without contacting the Credential Manager.
        getCurrentAccount()?.let {
            LoggerImpl.i("[GoogleCredentialSignIn] processSignInRequest, Google SignIn connection(googleIdTokenCredential) already exist, return current account")
            listener.invoke(true, "googleIdTokenCredential already exist, return current account", it)
            return
        }

        // getCredential is a suspend call that can show UI, so it runs on the main dispatcher, and
        // sign-in listeners are invoked there.
        CoroutineScope(Dispatchers.Main).launch {
            try {

                val newGetCredentialRequest = getCredentialRequest(useSilentSignIn)

                if (newGetCredentialRequest == null) {
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest - failed : GetCredentialRequest is null")
                    googleIdTokenCredential = null
                    listener.invoke(false, "GetCredentialRequest is null", null)
                    return@launch
                }

                val result = credentialManager.getCredential(
                    context = HiveActivity.getRecentActivity(),
                    request = newGetCredentialRequest
                )
                // A GoogleIdTokenParsingException or JSON error thrown while processing the result
                // lands in the generic Exception branch below.
                processSignInResult(result, listener)

            } catch (e: GetCredentialException) {
                "GetCredentialException(${e.errorMessage})".let {
                    // GetCredentialException covers cases such as the user cancelling or no
                    // matching credential; the cached credential is cleared so a later call cannot
                    // reuse it.
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest - failed : $it")
                    googleIdTokenCredential = null
                    listener.invoke(false, it, null)
                }
            } catch (e: Exception) {
                "Exception($e)".let {
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInRequest - failed : $it")
                    googleIdTokenCredential = null
                    listener.invoke(false, it, null)
                }
            }
        }
    }

    /** signIn & silentSignIn success proceed result. */
    @Throws(GoogleIdTokenParsingException::class)
    private fun processSignInResult(result: GetCredentialResponse?, listener: (Boolean, String?, GoogleAccount?) -> Unit) {

        // There are five outcomes: success, nonce mismatch, an unexpected custom type, a
        // non-custom credential, or a null response. Only success stores the credential.
        result?.credential?.let { credential ->
            if (credential is CustomCredential) {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    // createFrom throws GoogleIdTokenParsingException when the data bundle is
                    // malformed; it propagates to processSignInRequest.
                    val newGoogleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                    val account = createGoogleAccount(newGoogleIdTokenCredential)
                    if (account != null) {
                        LoggerImpl.d("[GoogleCredentialSignIn] processSignInResult - successful")
                        // Cached only after the nonce check passes, which lets a later sign-in
                        // call or getCurrentAccount return it directly.
                        googleIdTokenCredential = newGoogleIdTokenCredential
                        listener.invoke(true, "SignIn Success", account)
                    } else {
                        "GoogleIdTokenCredential nonce does not match the request".let {
                            LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : $it")
                            googleIdTokenCredential = null
                            listener.invoke(false, it, null)
                        }
                    }
                } else {
                    "GetCredentialResponse.result.credential.type is not TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".let {
                        LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : $it")
                        googleIdTokenCredential = null
                        listener.invoke(false, it, null)
                    }
                }
            } else {
                "GetCredentialResponse.result.credential not in case".let {
                    LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : $it")
                    googleIdTokenCredential = null
                    listener.invoke(false, it, null)
                }
            }
        } ?: run {
            "GetCredentialResponse.result is null".let {
                LoggerImpl.w("[GoogleCredentialSignIn] processSignInResult - failed : $it")
                googleIdTokenCredential = null
                listener.invoke(false, it, null)
            }
        }
    }

    /** Reset cached credential request and credential. */
    private fun resetGoogleObject() {
        // generatedNonce is left as it is; the next request build replaces it.
        getCredentialRequest = null
        googleIdTokenCredential = null
    }

    /** get current account from the saved credential. */
    override fun getCurrentAccount(): GoogleAccount? {
        // Returns null when nothing is cached; otherwise it builds a new account object on each
        // call and re-runs the nonce check.
        return createGoogleAccount(googleIdTokenCredential)
    }

    /** get googleAppId value from hive config. */
    override fun getGoogleAppId(): String {
        return googleAppId
    }

    /** get serverClientId value from configuration, hive config or resources. */
    override fun getGoogleServerClientId(): String {
        // 서버 전달값 유효성 확인
        return Configuration.googleServerClientId.takeIf { it.isNotBlank() } ?: run {

            // provider google 설정 유효성 확인
            providerFromHiveConfig.optString(keyGoogleServerClientId, "").takeIf { it.isNotBlank() } ?: run {

                // 리소스 유효성 확인
                Resource.getString("google_server_client_id") ?: ""
            }
        }
    }

    /** get current version. */
    override fun getVersionInfo(): Map<String, String> {

        val map = HashMap<String, String>()

        map[ModuleCheckName.hive_Authv4_Google_Credential_Signin] = "26.3.2"

        // Any failure reading the resource is swallowed, leaving only this module's entry in the
        // map.
        runCatching {
            val classLoader = Thread.currentThread().contextClassLoader
            val resourceStream = classLoader?.getResourceAsStream("META-INF/androidx.credentials_credentials-play-services-auth.version")

            resourceStream?.bufferedReader()?.use {
                // Only the first line of the version resource is stored.
                map[ModuleCheckName.credential_Play_Services_Auth] = it.readLine()
            }
        }

        return map
    }

    /** option : 회원 이메일 필요 유무. */
    override fun setRequestEmail(requestOptionsEmail: Boolean) {
        LoggerImpl.d("[GoogleCredentialSignIn] setRequestEmail(): $requestOptionsEmail")
        this.requestOptionsEmail = requestOptionsEmail
    }

    /** option : 서버 인증 코드 필요 유무. */
    override fun setRequestServerAuthCode(requestOptionsServerAuthCode: Boolean) {
        LoggerImpl.d("[GoogleCredentialSignIn] setRequestServerAuthCode(): $requestOptionsServerAuthCode")
        this.requestOptionsServerAuthCode = requestOptionsServerAuthCode
    }

    override fun signIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleCredentialSignIn] signIn()")
        processSignInRequest(useSilentSignIn = false, listener)
    }

    override fun signOut(listener: (Boolean, String?) -> Unit) {
        LoggerImpl.i("[GoogleCredentialSignIn] signOut()")

        // The default ui false checks availability against context rather than an activity.
        val (checkInvalidSetup, checkInvalidSetupErrorMessage) = checkInvalidSetup()
        if (checkInvalidSetup) {
            LoggerImpl.w("[GoogleCredentialSignIn] signOut check setup : $checkInvalidSetupErrorMessage")
            listener.invoke(false, checkInvalidSetupErrorMessage)
            return
        }

        // Runs on the IO dispatcher, so the signOut listener is invoked off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                credentialManager.clearCredentialState(request = ClearCredentialStateRequest())
                // Cached objects are cleared only after clearCredentialState succeeds; on an
                // exception they remain, and getCurrentAccount can still return the account.
                resetGoogleObject()

                LoggerImpl.d("[GoogleCredentialSignIn] signOut - successful")
                listener.invoke(true, "SignOut Success")
            } catch (e: Exception) {
                LoggerImpl.d("[GoogleCredentialSignIn] signOut exception ($e)")
                listener.invoke(false, "SignOut Failed (exception occurred)")
            }
        }
    }

    /**
     * Same path as signIn, but the request uses the authorized-accounts, auto-select option.
     */
    override fun silentSignIn(listener: (Boolean, String?, GoogleAccount?) -> Unit) {
        LoggerImpl.d("[GoogleCredentialSignIn] silentSignIn()")
        processSignInRequest(useSilentSignIn = true, listener)
    }
}
