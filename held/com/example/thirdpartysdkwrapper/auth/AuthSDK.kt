package com.example.thirdpartysdkwrapper.auth

import android.app.Activity

/**
 * One interface groups the OPPO, vivo and unified entry points. Each provider fills in the group
 * for its own platform.
 */
interface AuthSDK {

    //OPPO 登录
    fun oppoLogin(activity: Activity, listener: (code: Int?, msg: String?, token: String?, ssoid: String?) -> Unit)
    //OPPO 取 token & ssoid
    fun getTokenAndSsoid(activity: Activity, listener: (code: Int?, msg: String?, token: String?, ssoid: String?) -> Unit)
    //取 VIP 等级
    fun getVIPGrade(activity: Activity, listener: (code: Int?, msg: String?, json: String?) -> Unit)
    //取 OPPO 用户信息
    fun getOppoUserInfo(activity: Activity, token: String, ssoid: String, listener: (code: Int?, msg: String?, json: String?) -> Unit)
    //取 OPPO UID
    fun getOppoUid(activity: Activity, token: String, ssoid: String, listener: (code: Int?, msg: String?, uid: String?) -> Unit)

    //OPPO 是否登录
    fun isLoginOppo(): Boolean


    //vivo 登录
    fun vivoLogin(activity: Activity, listener: (code: Int?, msg: String?, token: String?, ssoid: String?, nickname: String?) -> Unit)
    //vivo 是否已登录
    fun isLoginVivo(): Boolean  // vivo
    //vivo 退出游戏
    fun vivoExitGame(activity: Activity, listener: (Boolean) -> Unit)
    //vivo 取 uid
    fun getVivoUid(): String? // vivo


    //退出游戏
    fun exitGame(activity: Activity)

    //统一取 uid
    fun getUid(): String?
    fun getVivoVerifiedInfo(activity: Activity, listener: (code: Int?, msg: String?, realNameAuthed: Boolean?, registeredDaysBucket: Int?) -> Unit)
    /**
     * Unlike getVivoVerifiedInfo, certification here is reported as a single Int rather than a
     * Boolean plus a number.
     */
    fun getVerifiedInfo(activity: Activity, listener: (code: Int?, msg: String?, isCertifiedUser: Int?) -> Unit)
    /**
     * 统一的登录接口。
     * @param listener 登录结果回调 code ≠ 0时代表 登录失败
     */
    fun login(activity: Activity, listener: (code: Int?, msg: String?, userid:String?, ssoid:String?, sessionId:String?) -> Unit)
    /**
     * Logout codes come straight from the platform SDK. The Xiaomi provider reports only its exit
     * code here.
     */
    fun logout(activity: Activity, listener: (code: Int?, msg: String?) -> Unit)
    /**
     * The vivo provider tracks login through isLoginVivo() and getVivoUid() rather than these
     * unified methods.
     */
    fun isLogin():Boolean
    fun sendRoleInfo(activity: Activity, roleId: String, roleName: String)
}
