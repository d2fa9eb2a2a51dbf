/*
 * Wraps the Xiaomi game-center SDK behind AuthSDK and implements login, logout and the uid and
 * login-state queries. login passes an OnLoginProcessListener to MiCommplatform.miLogin. On a
 * successful result it stores the uid, nickname and session in fields, and for every result code
 * it hands the caller's listener a message. getUid and isLogin then read those fields. logout goes
 * through miAppExit and clears them for only one exit code.
 */
package com.example.thirdpartysdkwrapper.auth

import android.app.Activity
import android.util.Log
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnExitListner
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener

class AuthProviderXiaomi : AuthSDK {
    /**
     * userId, nickname and session are written only by a code-0 login with account data and
     * cleared only by logout.
     */
    private var userId: String? = null
    private var nickname: String? = null
    private var profile: String? = null
    private var session: String? = null
    /**
     * True from the start of a successful code-0 login until a logout that reports code 10001.
     */
    private var loggedIn = false

    override fun getTokenAndSsoid(
        activity: Activity,
        listener: (
            code: Int?,
            msg: String?,
            token: String?,
            ssoid: String?
        ) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun sendRoleInfo(activity: Activity, roleId: String, roleName: String) {
        TODO("Not yet implemented")
    }

    override fun oppoLogin(
        activity: Activity,
        listener: (
            code: Int?,
            msg: String?,
            token: String?,
            ssoid: String?
        ) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun isLoginOppo(): Boolean {
        TODO("Not yet implemented")
    }

    override fun isLoginVivo(): Boolean {
        TODO("Not yet implemented")
    }

    override fun vivoLogin(
        activity: Activity,
        listener: (
            code: Int?,
            msg: String?,
            token: String?,
            ssoid: String?,
            nickname: String?
        ) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun vivoExitGame(activity: Activity, listener: (Boolean) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getVivoUid(): String? {
        TODO("Not yet implemented")
    }

    override fun exitGame(activity: Activity) {
        TODO("Not yet implemented")
    }

    override fun getVIPGrade(activity: Activity, listener: (code: Int?, msg: String?, json: String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getOppoUserInfo(
        activity: Activity,
        token: String,
        ssoid: String,
        listener: (code: Int?, msg: String?, json: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getOppoUid(
        activity: Activity,
        token: String,
        ssoid: String,
        listener: (code: Int?, msg: String?, uid: String?) -> Unit

    ) {
        TODO("Not yet implemented")
    }

    /**
     * Returns the uid of the last successful login, or null before any login and after logout.
     */
    override fun getUid(): String? {
        return userId
    }

    override fun getVerifiedInfo(activity: Activity, listener: (code: Int?, msg: String?, isCertifiedUser: Int?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getVivoVerifiedInfo(activity: Activity, listener: (code: Int?, msg: String?, realNameAuthed: Boolean?, registeredDaysBucket: Int?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isLogin(): Boolean {
        return loggedIn
    }

    override fun login(activity: Activity, listener: (code: Int?, msg: String?, userid: String?, ssoid: String?, sessionId: String?) -> Unit) {
        // Each branch of the when calls the caller's listener once and passes the SDK code through
        // unchanged. return@OnLoginProcessListener listener(...) runs the listener and leaves the
        // lambda with its Unit result. No failure branch writes the fields, so an earlier session
        // survives a failed or cancelled retry.
        MiCommplatform.getInstance().miLogin(activity, OnLoginProcessListener { code, data ->

            when (code) {
                0 -> { // Code: 0
                    // Code 0 can still come with null account data. The caller then gets code 0
                    // with "null_account_info" and null values, so code 0 alone does not mean a
                    // usable session.
                    if (data == null) {
                        Log.e("MiLogin", "登录成功回调但 miaccountInfo 为空,比如未做实名认证")
                        return@OnLoginProcessListener listener(code, "null_account_info", null, null, null)
                    }
                    // If reading the account data throws, the caller still gets code 0, but with
                    // "login_success_but_info_error" and null values.
                    try {
                        loggedIn = true
                        userId = data.uid
                        nickname = data.nikename
                        session = data.sessionId
                        Log.d("MiLogin", "登录成功: UID = ${data.uid}, Nickname = ${data.nikename}")
                        return@OnLoginProcessListener listener(code, "success", userId, nickname, session)
                    } catch (e: Exception) {
                        Log.e("MiLogin", "login_success_but_info_error：${e.message}")
                        return@OnLoginProcessListener listener(code, "login_success_but_info_error", null, null, null)
                    }
                }
                -12 -> { // Code: -12
                    // -12 and -18004 both map to "cancel", so only the code tells them apart.
                    return@OnLoginProcessListener listener(code, "cancel", null, null, null)
                }
                -18003, -102 -> { // Code: -18003/-102
                    // -18003 and -102 share one message. Any code not listed here falls to the
                    // else branch and gets "other_error".
                    Log.e("MiLogin", "登录失败: Code = $code")
                    return@OnLoginProcessListener listener(code, "login_fail or pay_fail", null, null, null)
                }
                -18004 -> { // Code: -18004
                    return@OnLoginProcessListener listener(code, "cancel", null, null, null)
                }
                -18006 -> { // Code: -18006
                    Log.e("MiLogin", "登录操作正在进行中: Code = $code")
                    return@OnLoginProcessListener listener(code, "login - ing", null, null, null)
                }
                -18008 -> { // Code: -18008
                    Log.e("MiLogin", "设备网络状态异常: Code = $code")
                    return@OnLoginProcessListener listener(code, "network_error", null, null, null)
                }
                else -> { // Other codes
                    Log.e("MiLogin", "未知错误: Code = $code")
                    return@OnLoginProcessListener listener(code, "other_error", null, null, null)
                }
            }
        })
    }

    override fun logout(activity: Activity, listener: (code: Int?, msg: String?) -> Unit) {

        // The listener is called only for code 10001. For any other code it is never called and
        // all stored fields keep their values.
        MiCommplatform.getInstance().miAppExit(activity, OnExitListner { code ->
            if (code == 10001) {
                loggedIn = false
                userId = null
                nickname = null
                profile = null
                session = null
                listener(code, "exit")
            }
        })
    }
}
