/*
 * Implements AuthSDK on GameCenterSDK's callback API. Each GameCenterSDK-backed call starts an
 * asynchronous request and turns ApiCallback's onSuccess and onFailure into the caller's listener.
 * Success reports code 0. Failure reports the SDK's resultCode, or -1 when a JSON result cannot be
 * parsed. oppoLogin chains into getTokenAndSsoid, so one successful login gives the caller the
 * token and ssoid that getOppoUserInfo and getOppoUid take. The isLoginOppo flag is set on login
 * success and cleared inside exitGame's exit callback.
 */
package com.example.thirdpartysdkwrapper.auth

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam
import org.json.JSONObject

class AuthProviderOppo : AuthSDK {

    private val TAG: String = "AuthProviderOppo"

    private var uid: String? = null
    private var nickname: String? = null
    private var profile: String? = null
    private var session: String? = null

    /**
     * Starts false for each new provider instance. Only oppoLogin's success callback sets it to
     * true, and only exitGame's callback sets it back to false.
     */
    private var isLoginOppo: Boolean = false


    override fun login(activity: Activity, listener: (code: Int, message: String?, userId: String?, token: String?, extra: String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun vivoLogin(activity: Activity, listener: (code: Int, message: String?, userId: String?, token: String?, extra: String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun vivoExitGame(activity: Activity, listener: (Boolean) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isLoginVivo(): Boolean {
        TODO("Not yet implemented")
    }

    override fun getVivoVerifiedInfo(activity: Activity, listener: (code: Int, message: String?, isRealName: Boolean, age: Int) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getVivoUid(): String {
        TODO("Not yet implemented")
    }


    /**
     * The lambda runs only when the SDK invokes the exit callback. It clears the flag, finishes
     * the activity and then kills the app's own process, so no later code in this process runs
     * after that step.
     */
    override fun exitGame(activity: Activity) {
        GameCenterSDK.getInstance().onExit(activity) {
            isLoginOppo = false
            activity.finish()
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }


    override fun logout(activity: Activity, listener: (Int, String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isLogin(): Boolean {
        TODO("Not yet implemented")
    }

    override fun isLoginOppo(): Boolean {
        return isLoginOppo
    }

    override fun oppoLogin(activity: Activity, listener: (code: Int, message: String?, token: String?, ssoid: String?) -> Unit) {

        // isLoginOppo is set before the token fetch starts, so it stays true even if that fetch
        // fails. In that case the caller sees the fetch's failure code with null token and ssoid.
        GameCenterSDK.getInstance().doLogin(activity, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                this@AuthProviderOppo.isLoginOppo = true
                Log.d(TAG, "Login success: $resultMsg")
                // 登录成功后获取 token 和 ssoid 回传
                getTokenAndSsoid(activity) { code, msg, token, ssoid ->
                    listener(code, msg, token, ssoid)
                }
            }

            // A null failure message is replaced by "failed", and token and ssoid are both null.
            override fun onFailure(resultMsg: String?, resultCode: Int) {
                // 登录失败
                listener(resultCode, resultMsg ?: "failed", null, null)
            }
        })
    }

    /**
     * activity is not used here; the SDK request takes only the callback.
     */
    override fun getTokenAndSsoid(activity: Activity, listener: (code: Int, message: String, token: String?, ssoid: String?) -> Unit) {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                try {
                    // A null result is parsed as an empty object. optString returns "" for a
                    // missing key, so a success can carry empty token or ssoid strings. Malformed
                    // JSON throws JSONException, which is reported as code -1.
                    val jsonObject = JSONObject(resultMsg ?: "{}")
                    val token = jsonObject.optString("token")
                    val ssoid = jsonObject.optString("ssoid")
                    listener(0, "success", token, ssoid)
                } catch (e: Exception) {
                    listener(-1, "parse_error", null, null)
                }
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                listener(resultCode, resultMsg ?: "failed", null, null)
            }
        })
    }


    /**
     * The user-info result string is passed through unparsed as the third listener argument, with
     * code 0.
     */
    override fun getOppoUserInfo(activity: Activity, token: String, ssoid: String, listener: (Int, String?, String?) -> Unit) {
        val reqUserInfoParam = ReqUserInfoParam(token, ssoid)
        GameCenterSDK.getInstance().doGetUserInfo(reqUserInfoParam, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                // 用户信息拉取成功
                listener(0, "success", resultMsg)
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                // 用户信息拉取失败
                listener(resultCode, resultMsg ?: "failed", null)
            }
        })
    }

    override fun getUid(): String {
        TODO("Not yet implemented")
    }

    override fun getOppoUid(activity: Activity, token: String, ssoid: String, listener: (code: Int, message: String?, uid: String?) -> Unit) {
        // 从用户信息中取 ssoid 作为 uid
        val reqUserInfoParam = ReqUserInfoParam(token, ssoid)
        GameCenterSDK.getInstance().doGetUserInfo(reqUserInfoParam, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                try {
                    // Same null-to-"{}" rule as in getTokenAndSsoid. A result without an "ssoid"
                    // field reports success with uid "", not null.
                    val json = JSONObject(resultMsg ?: "{}")
                    val uid = json.optString("ssoid")
                    listener(0, "success", uid)
                } catch (e: Exception) {
                    listener(-1, "parse_error", null)
                }
            }
            override fun onFailure(resultMsg: String?, resultCode: Int) {
                listener(resultCode, resultMsg ?: "failed", null)
            }
        })
    }

    override fun getVerifiedInfo(activity: Activity, listener: (code: Int, message: String?, result: Int?) -> Unit) {
        GameCenterSDK.getInstance().doGetVerifiedInfo(object : ApiCallback {

            override fun onSuccess(resultMsg: String?) {
                Log.d(TAG, "Verified Info: $resultMsg")
                // 结果解析为整数，无法解析时为 null
                try {
                    // toIntOrNull never throws and maps null, empty or non-numeric text to null.
                    // So "18" arrives as 18, but "abc" arrives as code 0 with a null result.
                    val result = resultMsg?.toIntOrNull()
                    listener(0, "success", result)
                } catch (e: Exception) {
                    listener(-1, "parse_failed", null)
                }
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                Log.e(TAG, "Verified Info failed: $resultMsg")
                listener(resultCode, resultMsg ?: "verified_failed", null)
            }
        })
    }

    override fun getVIPGrade(activity: Activity, listener: (code: Int, message: String?, grade: String?) -> Unit) {
        GameCenterSDK.getInstance().doGetVIPGrade(object : ApiCallback {

            // The grade is passed as the raw result string, with no parsing, so the caller decides
            // how to read it.
            override fun onSuccess(resultStringMsg: String?) {
                // VIP等级成功，返回结果类型为String
                Log.d(TAG, "VIP Grade: $resultStringMsg")
                listener(0, "success", resultStringMsg) // String 类型
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                // VIP等级失败
                Log.e(TAG, "VIP Grade failed: $resultMsg")
                listener(resultCode, resultMsg ?: "vip_failed", null)
            }
        })
    }

    /**
     * The caller gets no callback. The outcome is visible only as a log line and a Toast built
     * with the passed activity as its context.
     */
    override fun sendRoleInfo(activity: Activity, roleId: String, roleName: String) {
        val params = ReportUserGameInfoParam(
            roleId, roleName, 1, "zoneId", "zoneName", "balance", null
        )
        GameCenterSDK.getInstance().doReportUserGameInfoData(params, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                Log.d(TAG, "Role info report success: $resultMsg")
                Toast.makeText(activity, "上报成功", Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                Log.e(TAG, "Role info report failed: $resultMsg")
                Toast.makeText(activity, "上报失败: $resultMsg", Toast.LENGTH_SHORT).show()
            }
        })
    }

}
