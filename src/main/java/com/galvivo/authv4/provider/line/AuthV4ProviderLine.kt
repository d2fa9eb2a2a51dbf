/*
 * Implements LINE sign-in as one shared object. login first tries the stored token on a worker
 * thread, verifying it and then fetching the profile. If that fails, it opens the LINE login
 * screen with a random request code, and onResult finishes the flow through the listener kept in
 * loginListener. The cached lineProfile, userToken and isLogIn are shared by login, onResult and
 * getProfile, and logout clears them.
 */
package com.galvivo.authv4.provider.line

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import java.security.SecureRandom
import java.util.Arrays
import kotlin.math.abs

/**
 * LINE 用の HiveProvider 定義
 */
internal object AuthV4ProviderLine : AuthV4ProviderAdapter(AuthV4.ProviderType.LINE) {

    // プロバイダ設定からチャネルIDを取得するときのkey
    private const val KEY_channelId = "@channelId"

    /**
     * Read once, on first use. A missing key or a null provider JSON gives an empty string, and as
     * a side effect the value is stored as providerAppId.
     */
    private val CHANNEL_ID : String by lazy {
        (providerJsonObject?.optString(KEY_channelId, "") ?: "").apply {
            myProviderInfo.providerAppId = this
        }
    }

    /**
     * Built lazily, so the channel ID is first read when the client is first needed.
     */
    private val lineApiClient: LineApiClient by lazy {
        LineApiClientBuilder(HiveCoreInitializer.initContext, CHANNEL_ID).build()
    }

    //ランダムに生成したリクエストコード
    private val REQUEST_CODE: Int by lazy {
        // Drawn once per process from 0 up to but not including 0xffdc; onResult compares incoming
        // results against it.
        abs(SecureRandom().nextInt(0xffdc))
    }



    /**
     * Always fails with AuthV4NotSupportedProviderType and a null friend list, posted to the main
     * thread.
     */
    override fun getFriends(listener: ProviderFriendsListener) {

        LoggerImpl.w(AuthV4.TAG, "[Provider Line] getFriends() - not supported.")

        val result = ResultAPI(
            -2,
            ResultAPI.Code.AuthV4NotSupportedProviderType,
            "[Provider Line] getFriends() - not supported."
        )

        mainThreadHandler.post {
            listener.onProviderFriendsListener(result, null)
        }
    }

    override fun getProfile() {
        getProfile(null)
    }
    override fun getProfile(listener: ProviderGetProfileListener?) {

        LoggerImpl.i(AuthV4.TAG, "[Provider ${this.idpType}] getProfile.")

        // Copies from the profile cached by login or onResult. With no profile, the name becomes
        // an empty string and the image null before the base class handles the listener.
        userName = lineProfile?.displayName ?: ""
        userProfileImage = lineProfile?.pictureUrl?.toString()
        super.getProfile(listener)


    }

    override fun isProvisionalKey(): Boolean {
        return CHANNEL_ID.isNotBlank()
    }

    /**
     * Kept so that onResult, which runs after the login screen returns, can reply to the caller
     * that started login.
     */
    private var loginListener : ProviderLoginListener? = null
    override fun login(listener: ProviderLoginListener) {

        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - channel_id : $CHANNEL_ID")

        loginListener = listener
        if (isLogIn && lineProfile != null) {
            toMainThread(ResultAPI(), listener)
            loginListener = null
        } else if (!isProvisionalKey()) {
            val result = ResultAPI(
                -1,
                ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist",
            )
            toMainThread(result, listener)
            loginListener = null
        } else {

            // The token check and the profile fetch are blocking network calls, so they run on a
            // new thread and report back through toMainThread.
            val thread = Thread(Runnable {
                try {

                    val verifyTokenResponse = lineApiClient.verifyToken()
                    if (verifyTokenResponse.responseCode == LineApiResponseCode.SUCCESS) {
                        val profileResponse = lineApiClient.profile
                        if (profileResponse.responseCode == LineApiResponseCode.SUCCESS) {

                            userToken = verifyTokenResponse.responseData.accessToken.tokenString
                            myProviderInfo.providerUserId = profileResponse.responseData.userId
                            myProviderInfo.providerAppId = CHANNEL_ID

                            lineProfile = profileResponse.responseData
                            LoggerImpl.dL(AuthV4.TAG, "[Provider Line] Login - lineProfile : $lineProfile")
                            isLogIn = true

                            toMainThread(ResultAPI(), listener)
                            loginListener = null
                            // Returning here skips the login screen. A non-success code from
                            // either call falls through to it.
                            return@Runnable
                        }
                    }

                    // 既存のトークンが使えない場合はLINEログイン画面を開く
                    val loginIntent = LineLoginApi.getLoginIntent(
                        HiveActivity.getRecentActivity(),
                        CHANNEL_ID,
                        LineAuthenticationParams.Builder()
                            .botPrompt(LineAuthenticationParams.BotPrompt.aggressive)       //友だち追加の導線を常時表示する
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
                    // The result arrives in onResult with this REQUEST_CODE, and loginListener
                    // stays set until then.
                    HiveActivity.getRecentActivity().startActivityForResult(loginIntent, REQUEST_CODE)

                } catch (e: Exception) {

                    val msg = "[Provider Line] login failed - $e"
                    LoggerImpl.w(AuthV4.TAG, msg)
                    // Any exception from the API calls or from building and starting the intent
                    // ends up here with AuthV4LineInvalidParam.
                    val result = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4LineInvalidParam,
                        msg,
                    )
                    toMainThread(result, listener)
                    loginListener = null
                }

            }) // Runnable

            thread.start()
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Line logout.")
        // Errors from the remote logout are swallowed, so local state is cleared and success is
        // reported in every case.
        val thread = Thread(Runnable {

            try {
                lineApiClient.logout()
            } catch (e: Exception) {
            }

            userToken = null
            myProviderInfo.providerUserId = ""
            lineProfile = null
            isLogIn = false

            toMainThread(ResultAPI(), listener)

        })

        thread.start()
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // bRemoveProviderAlso has no effect; both overloads do the same logout.
        logout(logoutListener)
    }


    /**
     * Profile of the signed-in user. login needs it, together with isLogIn, to skip the token
     * check, and getProfile reads its name and picture.
     */
    private var lineProfile : LineProfile? = null
    override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {

        if (requestCode == REQUEST_CODE) {
            val loginResult = LineLoginApi.getLoginResultFromIntent(intent)
            LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - ResponseCode : ${loginResult.responseCode}")

            // SUCCESS gives an empty ResultAPI. CANCEL maps to -6, NETWORK_ERROR to -5, and any
            // other code to -8 with the raw code appended to the message.
            val resultApi = when(loginResult.responseCode) {
                LineApiResponseCode.SUCCESS -> {

                    // A missing credential leaves userToken null, and a missing profile keeps the
                    // earlier user ID and profile, yet isLogIn is still set.
                    userToken = loginResult.lineCredential?.accessToken?.tokenString
                    loginResult.lineProfile?.apply {

                        myProviderInfo.providerUserId = userId
                        myProviderInfo.providerAppId = CHANNEL_ID

                        lineProfile = this
                        LoggerImpl.dL(AuthV4.TAG, "[Provider Line] Login - lineProfile : $lineProfile")

                    }
                    isLogIn = true
                    ResultAPI()     // 成功
                }

                LineApiResponseCode.CANCEL -> {
                    //アカウントログインをキャンセルした。
                    ResultAPI(
                        -6,
                        ResultAPI.Code.AuthV4LineCancel,
                        "LINE Login Canceled by user.",
                    )
                }

                LineApiResponseCode.NETWORK_ERROR -> {
                    //ネットワークエラーでログインに失敗。
                    //このエラーが発生した場合は、SDkがLINEプラットフォームに接続できなかった可能性がある。
                    ResultAPI(
                        -5,
                        ResultAPI.Code.AuthV4LineNetworkError,
                        "LINE login failed because the SDK could not connect to the LINE Platform.",
                    )
                }

                else -> {
                    //その他のエラー
                    ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4LineResponseError,
                        "LINE Login canceled due to other error. - ${loginResult.responseCode}",
                    )
                }

            }

            // Replies to the listener saved when login opened the LINE screen.
            toMainThread(resultApi, loginListener)

        } else {
            // Results with any other request code go to the base class unchanged.
            super.onResult(requestCode, responseCode, intent)
        }
    }
}
