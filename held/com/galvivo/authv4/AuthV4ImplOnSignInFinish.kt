/*
 * Runs the checks that follow a successful sign-in for one player, in a fixed order, and then
 * completes sign-in on the main thread. The checks are: agreement prompt, recording the player in
 * a stored sent list, real-name verification, adult confirmation, identity signature exchange,
 * device management, session and profile loading, a background account agreement, repayment, a
 * GDPR check and a FunTap inspection. Callback-based module calls are wrapped in
 * suspendCancellableCoroutine, so each step waits for the one before it. Most failures reset the
 * in-memory account, report through the listener and return early. Real-name verification and
 * repayment instead restart an automatic sign-in from their callbacks.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.AdultConfirm
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.IdentityVerification
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.provider.ProviderFuntap
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.standalone.HiveLifecycle

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Declared as a CoroutineScope extension so the async and launch calls below run in the caller's
 * scope. When listener is null, failures still reset the account but nothing is reported. fApiName
 * is only passed on to finishSignIn.
 */
internal suspend fun CoroutineScope.signInFinish(
    playerInfo: AuthV4.PlayerInfo,
    listener: AuthV4.AuthV4SignInListener?,
    signInResult: ResultAPI,
    fApiName: String
) {

    // Cleared before any check runs, so the flag is already false when a later step calls
    // AuthV4Impl.signIn again.
    AuthV4Impl.isInProgressSign = false
    AuthV4Impl.isAutoSignIn = AuthV4Account.enableAutoLogin

    // agreementDetermineBasePlayerFlow

    val agreementFlow = async(AuthV4Impl.ioDispatcher) {
        agreementDetermineBasePlayerFlow(playerInfo)
    }
    // A null flow result counts as accepted. Otherwise processAgreement receives the continuation
    // and must resume it with the user's choice, or the flow stays suspended.
    val isAgreementAccepted = agreementFlow.await()?.let { pair ->
        suspendCancellableCoroutine<Boolean> {
            AuthV4Impl.processAgreement(pair.second.response, it)
        }
    } ?: true
    // A declined agreement ends sign-in with code -6 before anything is recorded for the player.
    if (!isAgreementAccepted) {
        AuthV4Account.memoryReset()
        listener?.onAuthV4SignIn(
            ResultAPI(
                -6,
                ResultAPI.Code.AuthV4CancelDialog,
                "Agreement determine base account has been canceled."
            ), null
        )
        return
    }

    // AgreementSentPlayerList

    val storedSentPlayerList =
        Property.INSTANCE.getValue("authv4.agreement_sent_player_list")
    // The stored value is a JSON object keyed by player ID strings. A missing, blank or unparsable
    // value becomes an empty object, so a corrupt entry does not stop sign-in.
    val sentPlayerList = kotlin.runCatching {
        if (storedSentPlayerList.isNullOrBlank() == false) {
            JSONObject(storedSentPlayerList!!)
        } else JSONObject()
    }.getOrElse {
        JSONObject()
    }

    val iterator = sentPlayerList.keys()
    var sendCheck = false
    // Every key is scanned, even after a match. For example, with the stored value {"12345":...}
    // and player ID 12345, sendCheck becomes true and sending is skipped.
    while (iterator.hasNext()) {
        if (iterator.next() == playerInfo.playerId.toString()) {
            sendCheck = true
        }
    }
    if (!sendCheck) {
        // Runs on the IO dispatcher and is awaited before the next check starts.
        withContext(AuthV4Impl.ioDispatcher) {
            agreementSentPlayerList(playerInfo, sentPlayerList)
        }
    }

    // RealNameVerification

    if (signInResult.code == ResultAPI.Code.RealNameVerification) {
        // When the module exists, this call does not wait. Sign-in continues only through the
        // verify callback, which starts a fresh AUTO sign-in with the same listener. Either way
        // this run ends at the return below.
        val realNameVerification =
            HiveModuleManager.getHiveModule(RealNameVerification::class.java.name) as? RealNameVerification
        realNameVerification?.let { module ->
            module.verify(
                HiveActivity.recentActivity, AuthV4Account.toHiveAccount()
            ) {
                AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, null, true, listener)
            }
        } ?: run {
            AuthV4Account.memoryReset()
            listener?.onAuthV4SignIn(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HiveRealNameVerification library missing."
                ), null
            )
        }
        return
    }

    // AdultConfirm

    var checkResult: ResultAPI
    var signatureResult: IdentityVerification.Identity? = null
    // Compared in upper case, so a configured "adult" also selects this branch.
    if (Configuration.verificationMode.uppercase() == "ADULT") {
        // The module reports a result together with an optional identity. That identity later
        // supplies the phone fields for device management.
        val pairAdultConfirm = suspendCancellableCoroutine<Pair<ResultAPI, IdentityVerification.Identity?>> { continuation ->
            val adultConfirm =
                HiveModuleManager.getHiveModule(AdultConfirm::class.java.name) as? AdultConfirm
            adultConfirm?.let {
                it.show(
                    HiveActivity.recentActivity, AuthV4Impl.recentIdentity
                ) {
                    continuation.resume(it)
                }
            } ?: kotlin.run {
                AuthV4Account.memoryReset()
                // The isActive guard avoids resuming a continuation that was already cancelled.
                if (continuation.isActive) {
                    continuation.resume(
                        Pair(
                            ResultAPI(
                                -13,
                                ResultAPI.Code.CommonLibraryMissing,
                                "HiveAdultConfirm library missing."
                            ), null
                        )
                    )
                }
            }
        }
        checkResult = pairAdultConfirm.first
        signatureResult = pairAdultConfirm.second
        if (checkResult.isFailure) {
            AuthV4Account.memoryReset()
            listener?.onAuthV4SignIn(checkResult, null)
            return
        }
    } else {
        LoggerImpl.d("[AdultConfirm] verificationMode: " + Configuration.verificationMode)
        checkResult = ResultAPI()
    }

    // IdentityVerification

    if (signatureResult == null) {
        // Runs only when adult confirmation gave no identity and a recent identity exists. A
        // failed exchange is only logged, so the device check then receives null phone code,
        // number and signature.
        AuthV4Impl.recentIdentity?.let { identity ->
            signatureResult = (HiveModuleManager.getHiveModule(
                IdentityVerification::class.java.name
            ) as? IdentityVerification)?.exchangeSignature(HiveLifecycle.account, identity)
            if (signatureResult != null) {
                LoggerImpl.d("[IdentityVerification] exchangeSignature: Success.")
            } else {
                LoggerImpl.w("[IdentityVerification] exchangeSignature: Failed.")
            }
        }
    }

    // DeviceManagement

    checkResult = if (deviceManagementFlag == false) {
        ResultAPI()
    } else {
        // isAge is true when the under-13 age gate is configured or the player is a guest.
        suspendCancellableCoroutine<ResultAPI> { continuation ->
            val isAge = Configuration.ageGateU13 || playerInfo.isGuest()
            (HiveModuleManager.getHiveModule(DeviceManagement::class.java.name) as? DeviceManagement)?.let {
                it.checkDevice(
                    HiveActivity.recentActivity,
                    HiveLifecycle.account,
                    isAge,
                    signatureResult?.phoneCode,
                    signatureResult?.phoneNumber,
                    signatureResult?.signature
                ) {
                    continuation.resume(it)
                }
            } ?: kotlin.run {
                AuthV4Account.memoryReset()
                if (continuation.isActive) {
                    continuation.resume(
                        ResultAPI(
                            -13,
                            ResultAPI.Code.CommonLibraryMissing,
                            "HiveDeviceManagement library missing."
                        )
                    )
                }
            }
        }
    }

    // A failed device check, or a missing device module, stops sign-in here. This happens before
    // the session and profile are loaded.
    if (checkResult.isFailure) {
        AuthV4Account.memoryReset()
        listener?.onAuthV4SignIn(checkResult, null)
        return
    }

    // AuthV4ProviderHive.getMembershipSessionFromPlayerInfo

    if (playerInfo.providerInfoData.get(AuthV4.ProviderType.HIVE) != null && AuthV4ProviderHive.getUserToken()
            .isNullOrBlank()
    ) {
        // Called only when the player has HIVE provider data but no stored user token. The
        // callback is empty, so the flow does not wait for it.
        AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(playerInfo) { _ -> }
    }
    // AuthV4Impl.getProfile

    suspendCancellableCoroutine<Unit> { continuation ->
        AuthV4Impl.getProfile(arrayListOf(playerInfo.playerId)) {
            if (it.first.isFailure) {
                LoggerImpl.e(it.second.toString())
            }
            continuation.resume(Unit)
        }
    }

    // AgreementDetermineBaseAccount

    if (ConfigurationImpl.isAgreementDetermineBaseAccount) {
        // Not awaited, so it can still be running when finishSignIn is called.
        launch(AuthV4Impl.defaultDispatcher) {
            agreementDetermineBaseAccount()
        }
    }

    // Repayment

    if (signInResult.code == ResultAPI.Code.RefundUser) {
        (HiveModuleManager.getHiveModule(Repayment::class.java.name) as? Repayment)?.run {
            // Like real-name verification, sign-in continues only through a new AUTO sign-in from
            // the callback.
            showRepayment(HiveActivity.recentActivity, AuthV4Account.toHiveAccount()) {
                AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, null, true, listener)
            }
        } ?: kotlin.run {
            AuthV4Account.memoryReset()
            listener?.onAuthV4SignIn(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HiveIapV4:Repayment"
                ), null
            )
        }
        return
    }

    // checkGDPRAgreement

    suspendCancellableCoroutine<Boolean?> { continuation ->
        val providerHiveData = playerInfo.providerInfoData.get(AuthV4.ProviderType.HIVE)
        if (providerHiveData != null) {
            // The flow waits for the GDPR check, but its result is ignored.
            AuthV4Impl.checkGDPRAgreement(playerInfo) {
                continuation.resume(it)
            }
        } else {
            if (continuation.isActive) continuation.resume(null)
        }
    }

    // FunTap

    val providerFuntap =
        HiveModuleManager.getHiveModule(ProviderFuntap::class.java.name) as? ProviderFuntap

    if (providerFuntap != null && Configuration.isFunTapUnderGovernmentReview) {
        val playerId: String = playerInfo.playerId.toString()
        // Runs only when the FunTap module is present and the government-review setting is on. A
        // failure ends sign-in like the other checks.
        val funtapResult = AuthV4Impl.startFuntapInspection(playerId)
        if (funtapResult.isFailure) {
            AuthV4Account.memoryReset()
            listener?.onAuthV4SignIn(funtapResult, null)
            return
        }
    }

    // Cleared once every check has passed, so a later sign-in cannot reuse this identity.
    AuthV4Impl.recentIdentity = null

    // finishSignIn always runs on the main dispatcher, whatever thread the checks finished on.
    withContext(Dispatchers.Main) {
        finishSignIn(fApiName, signInResult, playerInfo, listener)
    }
}
