/*
 * Routes the app's login, logout, exit, verification, VIP and role-report calls to one AuthSDK
 * provider, which init chooses from a platform key. init must run first: it stores the provider in
 * authSDK and then makes that platform's SDK start-up call. Every other method forwards to authSDK
 * through ?. calls. Before a successful init, these calls do nothing and their listeners are never
 * invoked. Boolean queries then return false, and the UID getters return the text "null".
 */
package com.example.thirdpartysdkwrapper

import android.app.Activity
import android.content.Context
import com.example.thirdpartysdkwrapper.auth.AuthProviderOppo
import com.example.thirdpartysdkwrapper.auth.AuthProviderVivo
import com.example.thirdpartysdkwrapper.auth.AuthProviderXiaomi
import com.example.thirdpartysdkwrapper.auth.AuthSDK
import com.nearme.game.sdk.GameCenterSDK
import com.vivo.unionsdk.open.VivoUnionSDK
import com.xiaomi.gamecenter.sdk.MiCommplatform

object AuthManager {

    private var appSecret: Nothing? = null

    /**
     * Written only by init. A later init call replaces it, so the most recent platform key decides
     * where every call goes.
     */
    private var authSDK: AuthSDK? = null

    /**
     * Any key other than the three handled ones throws IllegalArgumentException and leaves authSDK
     * unchanged. appSecret is passed on only in the "oppo" branch, where it goes to
     * GameCenterSDK.init.
     */
    fun init(platform: String, context: Context, appSecret: String? = null) {
        when (platform) {
            "oppo" -> {
                // The provider is assigned before the SDK start-up call, so authSDK already points
                // at it even if that call throws.
                authSDK = AuthProviderOppo()
                GameCenterSDK.init(appSecret, context)
            }
            "xiaomi" -> {
                authSDK = AuthProviderXiaomi()
                MiCommplatform.getInstance().onUserAgreed(context)
            }
            "vivo" -> {
                authSDK = AuthProviderVivo()
                VivoUnionSDK.onPrivacyAgreed(context)
            }
            else -> throw IllegalArgumentException("Unsupported platform: $platform")
        }
    }

    fun isLogin(): Boolean = authSDK?.isLogin() ?: false

    /**
     * Results arrive asynchronously through listener. If authSDK is null, the listener is never
     * called, so callers must not wait on it without init.
     */
    fun login(activity: Activity, listener: (code: Int, message: String?, userId: String?, token: String?, extra: String?) -> Unit) {
        authSDK?.login(activity, listener)
    }

    // vivo SDK 登录
    fun vivoLogin(activity: Activity, listener: (code: Int, message: String?, userId: String?, token: String?, extra: String?) -> Unit) {
        authSDK?.vivoLogin(activity, listener)
    }

    // 获取当前登录用户的UID
    fun getVivoUid(): String = authSDK?.getVivoUid().toString()

    // vivo SDK 退出游戏
    fun vivoExitGame(activity: Activity, listener: (Boolean) -> Unit) {
        authSDK?.vivoExitGame(activity, listener)
    }

    // 查询渠道账号信息
    fun getVivoVerifiedInfo(activity: Activity, listener: (code: Int, message: String?, isRealName: Boolean, age: Int) -> Unit) {
        authSDK?.getVivoVerifiedInfo(activity, listener)
    }

    /**
     * Kotlin's toString on a null receiver gives the string "null", so a null UID and a missing
     * provider both come back as "null", never as a Kotlin null.
     */
    fun getUID(): String = authSDK?.getUid().toString()

    fun sendRoleInfo(activity: Activity, roleId: String, roleName: String) {
        authSDK?.sendRoleInfo(activity, roleId, roleName)
    }

    /**
     * With AuthProviderOppo, this returns at once, and the process is later ended from inside the
     * SDK's exit callback.
     */
    fun exitGame(activity: Activity) {
        authSDK?.exitGame(activity)
    }

    fun logout(activity: Activity, listener: (code: Int, message: String?) -> Unit) {
        authSDK?.logout(activity, listener)
    }

    fun getVerifiedInfo(activity: Activity, listener: (code: Int, message: String?, result: Int?) -> Unit) {
        authSDK?.getVerifiedInfo(activity, listener)
    }

    // vivo 账号是否已登录
    fun isLoginVivo(): Boolean = authSDK?.isLoginVivo() ?: false

    // oppo 账号是否已登录
    fun isLoginOppo(): Boolean = authSDK?.isLoginOppo() ?: false

    /**
     * With AuthProviderOppo, a successful login reports the result of the follow-up
     * token-and-ssoid fetch, not the login message.
     */
    fun oppoLogin(activity: Activity, listener: (code: Int, message: String?, token: String?, ssoid: String?) -> Unit) {
        authSDK?.oppoLogin(activity, listener)
    }

    fun getTokenAndSsoid(activity: Activity, listener: (code: Int, message: String?, token: String?, ssoid: String?) -> Unit) {
        authSDK?.getTokenAndSsoid(activity, listener)
    }

    /**
     * token and ssoid are expected to be the values delivered by oppoLogin or getTokenAndSsoid.
     */
    fun getOppoUserInfo(activity: Activity, token: String, ssoid: String, listener: (code: Int, message: String?, map: String?) -> Unit) {
        authSDK?.getOppoUserInfo(activity, token, ssoid, listener)
    }

    fun getOppoUid(activity: Activity, token: String, ssoid: String, listener: (code: Int, message: String?, uid: String?) -> Unit) {
        authSDK?.getOppoUid(activity, token, ssoid, listener)
    }

    fun getVIPGrade(activity: Activity, listener: (code: Int, message: String?, grade: String?) -> Unit) {
        authSDK?.getVIPGrade(activity, listener)
    }
}
