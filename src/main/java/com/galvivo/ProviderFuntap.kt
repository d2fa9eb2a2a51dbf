/*
 * Exposes static entry points for a Funtap provider: checking whether a user's info is complete,
 * showing an update-user-info screen, saving a character and reading a review flag. The two
 * provider modules are looked up lazily from HiveModuleManager by interface name and may be
 * absent. When a needed module is missing, the listener gets a CommonLibraryMissing result, or for
 * saveCharacter a warning is only logged. Provider callbacks are turned into ResultAPI values
 * before they reach the listener.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderFuntapAppraisal

object ProviderFuntap {
    @JvmStatic
    val TAG: String = ProviderFuntap::class.java.simpleName

    /**
     * The fully qualified interface name is needed because this object has the same simple name.
     * The lookup runs once, on first access. A missing module, or one of another type, yields null
     * through as?, and that null is cached, so the module is never looked up again.
     */
    private val funtap
            by lazy {
                HiveModuleManager.getHiveModule(
                    com.galvivo.module.interfaces.authv4.provider.ProviderFuntap::class.java.name,
                ) as? com.galvivo.module.interfaces.authv4.provider.ProviderFuntap
            }

    private val funtapAppraisal
            by lazy {
                HiveModuleManager.getHiveModule(
                    ProviderFuntapAppraisal::class.java.name,
                ) as? ProviderFuntapAppraisal
            }

    /**
     * user id에 해당하는 유저가 funtap에서 통과를 완료했는지 여부 확인
     */
    interface CheckUserInfoCompleteListener {
        fun onResult(result: ResultAPI, isCompleted: Boolean)
    }

    @JvmStatic
    fun checkUserInfoComplete(userId: String, listener: CheckUserInfoCompleteListener) {
        LoggerImpl.apiCalledLog(TAG, "userId = $userId")
        // The !! below is required because a lazy delegated property cannot be smart-cast after a
        // null check.
        if (funtap != null) {
            funtap!!.checkUserInfoComplete(userId) { resultFuntapServer, isCompleted ->
                if (resultFuntapServer) {
                    listener.onResult(ResultAPI(), isCompleted)
                } else {
                    listener.onResult(ResultAPI(
                        -99, ResultAPI.Code.CommonUnknown, "Funtap server error"),
                        false
                    )
                }
            }
        } else {
            listener.onResult(getLibraryMissingError(), false)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Both shown callers use the default, so the message here is always Funtap. saveCharacter logs
     * a warning rather than building the Funtap-Appraisal variant.
     */
    private fun getLibraryMissingError(isAppraisalSdk: Boolean = false) = ResultAPI(
        -13,
        ResultAPI.Code.CommonLibraryMissing,
        if (isAppraisalSdk) "Funtap-Appraisal"
        else "Funtap"
    )

    /**
     * 펀탭 심사 상태
     */
    @JvmStatic
    fun isFunTapUnderGovernmentReview(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        // Read straight from Configuration without touching either module, so it returns a value
        // even when neither module is present.
        val result = com.galvivo.core.Configuration.isFunTapUnderGovernmentReview
        LoggerImpl.apiReturnLog(TAG, "result = $result")
        return result
    }

    @JvmStatic
    fun saveCharacter(roleId: String, areaId: String) {
        LoggerImpl.apiCalledLog(TAG, "roleId = $roleId, areaId = $areaId")
        if (funtapAppraisal != null) {
            // No listener exists for this call, so callers learn nothing about its outcome.
            funtapAppraisal!!.saveCharacter(HiveActivity.getRecentActivity(), roleId, areaId)
        } else {
            LoggerImpl.w(TAG, "[ProviderFuntap] CommonLibraryMissing Funtap-Appraisal")
        }

        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface ShowUpdateUserInfoListener {
        fun onResult(result: ResultAPI)
    }

    @JvmStatic
    fun showUpdateUserInfo(
        userId: String,
        listener: ShowUpdateUserInfoListener,
    ) {
        LoggerImpl.apiCalledLog(TAG, "userId = $userId")
        if (funtap != null) {
            funtap!!.showUpdateUserInfo(
                HiveActivity.getRecentActivity(),
                userId
            ) { isCompleted ->
                if (isCompleted) {
                    listener.onResult(ResultAPI())
                } else {
                    listener.onResult(ResultAPI(
                        -99, ResultAPI.Code.CommonUnknown, "User is not completed")
                    )
                }
            }
        } else {
            listener.onResult(getLibraryMissingError())
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
