/*
 * Wraps the vivo union SDK behind AuthSDK and keeps the logged-in uid and a login flag in memory,
 * so later queries can answer without calling the SDK. vivoLogin registers an account callback and
 * then starts the login flow through VivoUnionHelper. That callback's login event fills the
 * fields, saves the uid, reports role and order data and only then calls the caller's listener.
 * Its logout event, and a confirmed vivoExitGame, clear both fields. isLoginVivo and getVivoUid
 * only read them, and getVivoVerifiedInfo hands every outcome to its listener on the UI thread.
 */
package com.example.thirdpartysdkwrapper.auth

import android.app.Activity
import android.content.Context
import android.util.Log
import com.example.thirdpartysdkwrapper.vivoconfig.util.VivoUnionHelper
import com.vivo.unionsdk.open.VivoAccountCallback
import com.vivo.unionsdk.open.VivoExitCallback
import com.vivo.unionsdk.open.VivoRealNameInfoCallback
import com.vivo.unionsdk.open.VivoRoleInfo
import com.vivo.unionsdk.open.VivoUnionSDK

class AuthProviderVivo : AuthSDK {
    companion object {
        private const val TAG = "AuthProviderVivo"
    }

    /**
     * Set true by a login event or by vivoLogin finding a held uid, and set false by logout or a
     * confirmed exit.
     */
    private var loggedInVivo = false
    /**
     * A non-empty value makes vivoLogin skip the SDK entirely. A login event with a null uid
     * leaves it null, so the next vivoLogin call starts the flow again.
     */
    private var userId: String? = null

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
        // already logged in
        if (!userId.isNullOrEmpty()) {
            // With a uid already held, the listener gets code 0 and "already_login", with the uid
            // in the ssoid slot and a null token and nickname.
            loggedInVivo = true
            listener(0, "already_login", null, userId, null)
            return
        }

        // register account callback for login / cancel / logout events
        VivoUnionSDK.registerAccountCallback(activity, object : VivoAccountCallback {
            override fun onVivoAccountLogin(
                nickName: String?,
                uid: String?,
                token: String?
            ) {
                Log.e("VIVO_LOGIN", "success, ssoid=$uid, nickname=$nickName")
                // The fields are set before the listener runs, so a listener that calls
                // isLoginVivo or getVivoUid already sees the new session.
                userId = uid
                loggedInVivo = true
                // persist the vivo uid
                saveVivoUid(activity, uid)
VivoUnionHelper.reportRoleInfo(
    VivoRoleInfo(
        "角色ID",      // characterId
        "角色等级",              // characterLevel
        "角色名称",            // characterName
        "区服ID",                // serverId
        "区服名称"              // serverName
    )
)
                // The missed-order query needs a uid, so it is skipped when the SDK reports null.
                if (uid != null) VivoUnionHelper.queryMissOrderResult(uid)
                VivoUnionSDK.reportLoginResult(activity, "0", "")
                listener(0, "success", token, uid, nickName)
            }

            override fun onVivoAccountLoginCancel() {
                // Cancel reports -1 and leaves any held uid and flag as they were.
                listener(-1, "cancel", null, null, null)
                Log.e("VIVO_LOGIN", "cancel")
            }

            override fun onVivoAccountLogout(code: Int) {
                // Logout clears memory only; the uid saved in the vivo_user preferences stays, and
                // no listener is called.
                userId = null
                loggedInVivo = false
                Log.e("VIVO_LOGIN", "logout, code=$code")
            }
        })

        // trigger login flow
        VivoUnionHelper.login(activity)
    }

    override fun vivoExitGame(activity: Activity, listener: (Boolean) -> Unit) {
        // Only onExitConfirm clears the session. On cancel the listener gets false and both fields
        // keep their values.
        VivoUnionSDK.exit(activity, object : VivoExitCallback {
            override fun onExitConfirm() {
                userId = null
                loggedInVivo = false
                listener(true)
            }

            override fun onExitCancel() {
                listener(false)
            }
        })
    }

    /**
     * apply() queues the write without blocking. A null uid passed to putString removes the "uid"
     * key.
     */
    private fun saveVivoUid(context: android.content.Context, uid: String?) {
        Log.d(TAG, "saveVivoUid: $uid")
        context.getSharedPreferences("vivo_user", Context.MODE_PRIVATE)
            .edit()
            .putString("uid", uid)
            .apply()
    }

    // region: Not yet implemented / overrides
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
        return loggedInVivo
    }

    override fun getVivoUid(): String? = userId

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

    override fun getUid(): String? {
        TODO("Not yet implemented")
    }

    override fun isLogin(): Boolean {
        TODO("Not yet implemented")
    }

    override fun login(activity: Activity, listener: (code: Int?, msg: String?, userid: String?, ssoid: String?, sessionId: String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun logout(activity: Activity, listener: (code: Int?, msg: String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getVerifiedInfo(activity: Activity, listener: (code: Int?, msg: String?, isCertifiedUser: Int?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getVivoVerifiedInfo(activity: Activity, listener: (code: Int?, msg: String?, realNameAuthed: Boolean?, registeredDaysBucket: Int?) -> Unit) {
        try {
            // On success the listener gets code 0 with the SDK's real-name flag, and the age value
            // goes into the registeredDaysBucket slot. SDK failure gives -1, and a throw from
            // getRealNameInfo gives -9999 with the exception message.
            VivoUnionSDK.getRealNameInfo(activity, object : VivoRealNameInfoCallback {
                override fun onGetRealNameInfoSucc(isRealName: Boolean, age: Int) {
                    activity.runOnUiThread {
                        listener(0, "success", isRealName, age)
                    }
                }

                override fun onGetRealNameInfoFailed() {
                    activity.runOnUiThread { listener(-1, "failed", null, null) }
                }
            })
        } catch (e: Throwable) {
            // any error thrown by the SDK is reported through the listener
            activity.runOnUiThread { listener(-9999, "exception: ${e.message}", null, null) }
        }
    }

}
