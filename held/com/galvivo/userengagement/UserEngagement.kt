/*
 * Runs a queue of engagement events parsed from URIs, turning each into a call on another module
 * or a pass-through notification, and reports START, END, BEGIN and FINISH states to
 * engagementListener. processUri validates and queues an event, then posts handleEvents to the
 * main looper after 500 ms. handleEvents checks the readiness and sign-in gates, pops the head
 * and, for host "hive", routes it through handleInterwork to a handler chosen by the API's
 * InterworkTarget. Handlers either advance the queue with handleEvents(true) or leave that step to
 * the callback they pass to the module. setEngagementReady(true) opens the gate and first looks up
 * a first-launch direct link.
 */
package com.galvivo.userengagement

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.auth.AuthDataInterface
import com.galvivo.base.Property
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.core.putCheck
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.standalone.HiveLifecycle
import java.net.URLDecoder
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/* ************************************************************************** */
/**
 * [ENG] Class for user engagement.                                            <br/><br/>
 * [KOR] 유저 참여형 인터락을 위한 클래스.                                        <br/><br/>
 */
object UserEngagement {
    const val USED_FIRST_LAUNCH_DIRECTLINK_INFO = "ue.user_first_launch_directlink_info"

    /* ********************************************************************************************************************** */
    // region [InternalUse]

    /** [ENG]
     *  Event listener for delivery events from the hive.
     *  <br/><br/>
     *
     *  [KOR]
     *  e.g, 하이브 갱신으로 대기중인 이벤트 딜리버리 등..
     */
    var engagementListener: HiveUserEngagement.UserEngagementListener? = null

    /** [ENG]
     *  Is this events handling ready?
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리가 준비되었는지?
     */
    internal var isReadyToProcess = false
        /**
         * Written only inside this object: setEngagementReady sets it on success and clears it on
         * disable, and the empty-marketpid purchase path in handleIAP also clears it. While it is
         * false, handleEvents leaves queued events in place rather than dropping them.
         */
        private set

    /** [ENG]
     *  Collection of events to process later.
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리예약된 이벤트 큐.
     */
    private val userEngagementEvents = arrayListOf<UserEngagementEvent>()

    /** [ENG]
     *  Lock for event processing.
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리 잠금.
     */
    internal var isEventActive = false
        /**
         * Set when a non-interwork event starts in handleEvents, and overwritten by
         * handleEvents(Boolean) with the inverse of its argument. Interwork-scheme calls neither
         * check nor set it, so they can run while another event holds it.
         */
        private set

    /** [ENG]
     *  Processing lock for user engagement event handling start, processing, and completion.
     *  When the event handling process starts, it is locked with a lock and released after all event handling is completed.
     *  <br/><br/>
     *
     *  [KOR]
     *  유저 engagement 이벤트 핸들링 시작, 처리중, 처리완료에 대한 처리 lock.
     *  이벤트 처리 시작시 락을 걸고, 전체 이벤트 처리가 모두 완료 되었을 때 해제.
     */
    internal var isRunningHandleEvent = false
        /**
         * Becomes true together with the BEGIN callback when handleEvents first pops from a
         * non-empty queue. Returns to false together with FINISH once the queue is empty, or once
         * processing stops while still signed in, so a run never gets a second BEGIN before its
         * FINISH.
         */
        private set


    /**
     * Only AUTHLOGIN is accepted, and only for accounts whose vid type is "v1". A false result
     * (missing HiveAuth module, a signed-in user with a uid, another vid type or API) makes
     * handleEvents skip to the next event. A true result means START has been sent and the event's
     * completion is left to the callback given to auth.login.
     */
    private fun handleAuth(api: HiveUserEngagement.InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val account = HiveLifecycle.getAccount()

        val engagementStartCallback = makeEngagementStartCallback(userEngagementEvent)
        val hashMapQuery = userEngagementEvent.getHashMapQuery()
        val scheme = userEngagementEvent.getScheme()

        val auth: HiveAuth = HiveModuleManager.getHiveModule<HiveAuth>(HiveAuth::class.java.name) ?: return false
        when (api) {
            HiveUserEngagement.InterworkApi.AUTHLOGIN -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN")
                if (account.getVidType() == "v1") {
                    // A signed-in user with a non-blank uid is rejected. A signed-out user, or a
                    // signed-in one whose uid is null or blank, counts as a guest and may log in.
                    if (HiveLifecycle.isSignIn() && !account.getUid().isNullOrBlank()) {
                        LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN : Only guest user is acceptable.")
                        return false
                    }

                    onEngagementStart(HiveUserEngagement.EventType.AUTH_LOGIN_VIEW, engagementStartCallback)
                    // Stores this event's query in UserEngagementEvent's shared parameters after
                    // START and before the module call.
                    UserEngagementEvent.setQueryParameters(hashMapQuery)

                    auth.login(AuthDataInterface.LoginType.ACCOUNT, authLoginCallback(scheme))
                } else if (account.getVidType() == "v4") {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN : Not Supprot On AuthV4")
                    return false
                } else {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] AUTHLOGIN : vidType type is unknown : ${account.getVidType()}")
                    return false
                }
            }
            else -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleAuth] default")
                return false
            }
        }

        return true
    }

    /**
     * Covers purchase, promote and updated APIs through HiveIapV4; without that module it returns
     * false before any callback. Each accepted API sends START before acting. IAPPROMOTE and
     * IAPUPDATED finish synchronously with a success END and advance the queue, while IAPPURCHASE
     * leaves the END and the next step to iapPurchaseCallback.
     */
    private fun handleIAP(interworkApi: HiveUserEngagement.InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val engagementStartCallback = makeEngagementStartCallback(userEngagementEvent)
        val hashMapQuery = userEngagementEvent.getHashMapQuery()

        val iapV4: HiveIapV4 = HiveModuleManager.getHiveModule<HiveIapV4>(HiveIapV4::class.java.name) ?: return false

        when (interworkApi) {
            HiveUserEngagement.InterworkApi.IAPPURCHASE -> {
                val marketPid: String? = hashMapQuery["marketpid"]
                // An absent or non-numeric quantity defaults to 1.
                val quantity: Int = hashMapQuery["quantity"]?.toIntOrNull() ?: 1
                val promotion: HivePromotion? = HiveModuleManager.getHiveModule<HivePromotion>(HivePromotion::class.java.name)
                // A missing HivePromotion module yields an empty additional-info string instead of
                // stopping the purchase.
                val additionalInfo: String = promotion?.getAdditionalInfo() ?: ""
                val iapUserEngagementEventType = HiveUserEngagement.EventType.IAP_PURCHASE

                onEngagementStart(iapUserEngagementEventType, engagementStartCallback)

                // With no marketpid the purchase is not attempted, and END carries the
                // UserEngagementEmptyMarketPid error so the listener still sees START followed by
                // END.
                if (marketPid == null) {
                    val purchaseCallbackJson = JSONObject()
                    try {
                        purchaseCallbackJson.put("iapV4Receipt", null)
                        val retResult = ResultAPI(-1, ResultAPI.Code.UserEngagementEmptyMarketPid, "marketpid is null")
                        onEngagementEnd(retResult, iapUserEngagementEventType, purchaseCallbackJson)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Clearing readiness here means the following handleEvents(true) stops at the
                    // readiness gate. The rest of the queue waits until setEngagementReady(true)
                    // is called again, and if a run is in progress while signed in, FINISH is
                    // sent.
                    isReadyToProcess = false
                    handleEvents(true)
                    return true
                }

                // The event stays active after this call; nothing here advances the queue, so that
                // is left to iapPurchaseCallback.
                iapV4.purchase(marketPid, additionalInfo, quantity, iapPurchaseCallback())
            }
            HiveUserEngagement.InterworkApi.IAPPROMOTE -> {
                val marketPid: String? = hashMapQuery["marketpid"]
                val iapUserEngagementEventType = HiveUserEngagement.EventType.IAP_PROMOTE

                onEngagementStart(iapUserEngagementEventType, engagementStartCallback)

                // Unlike IAPPURCHASE, an empty marketpid here sends END with a null payload and
                // leaves isReadyToProcess unchanged before advancing.
                if (marketPid == null) {
                    val retResult = ResultAPI(ResultAPI.Code.UserEngagementEmptyMarketPid, "marketpid is null")
                    onEngagementEnd(retResult, iapUserEngagementEventType, null)
                    handleEvents(true)
                    return true
                }

                // The marketpid is only handed to HiveIapV4 and nothing is awaited, so a success
                // END follows at once.
                iapV4.setPromotePurchaseMarketPid(marketPid)

                onEngagementEnd(ResultAPI(), iapUserEngagementEventType, null)
                handleEvents(true)
            }
            HiveUserEngagement.InterworkApi.IAPUPDATED -> {
                val iapUserEngagementEventType = HiveUserEngagement.EventType.IAP_UPDATED

                // Sends START with a null payload and END right after; no module call is made for
                // this API.
                onEngagementStart(iapUserEngagementEventType)
                onEngagementEnd(ResultAPI(), iapUserEngagementEventType,null)

                handleEvents(true)
            }
            else -> {
                return false
            }
        }

        return true
    }

    /**
     * Maps the event's path to an InterworkApi and dispatches on its target. A null event, a null
     * path, a path that getInterworkApi does not resolve, or an unlisted target all yield false,
     * which handleEvents treats as skip to the next event.
     */
    private fun handleInterwork(userEngagementEvent: UserEngagementEvent?): Boolean {
        if (userEngagementEvent == null) {
            return false
        }

        val path = userEngagementEvent.getPath()
        val interworkApi: HiveUserEngagement.InterworkApi? = path?.let { HiveUserEngagement.InterworkApi.getInterworkApi(it) }
        interworkApi?.let {
            val interworkTarget = it.getInterworkTarget()

            when (interworkTarget) {
                HiveUserEngagement.InterworkTarget.AUTH -> return handleAuth(it, userEngagementEvent)
                HiveUserEngagement.InterworkTarget.SOCIAL -> return handleSocial(it, userEngagementEvent)
                HiveUserEngagement.InterworkTarget.PROMOTION -> return handlePromotion(it, userEngagementEvent)
                HiveUserEngagement.InterworkTarget.USERENGAGEMENT -> return handleUserEngagement(it, userEngagementEvent)
                HiveUserEngagement.InterworkTarget.IAP -> return handleIAP(it, userEngagementEvent)
                else -> { }
            }
        }

        return false
    }

    /**
     * Covers offerwall, promotion view and companion APIs through HivePromotion; a missing module
     * returns false before any callback. A true result normally means START was sent and the
     * callback given to the module ends the event. The exception is an open newsV2 view that shows
     * the offerwall itself, in which case the queue is advanced here.
     */
    private fun handlePromotion(api: HiveUserEngagement.InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val engagementStartCallback = makeEngagementStartCallback(userEngagementEvent)
        val hashMapQuery = userEngagementEvent.getHashMapQuery()
        val scheme = userEngagementEvent.getScheme()

        val promotion: HivePromotion = HiveModuleManager.getHiveModule<HivePromotion>(HivePromotion::class.java.name) ?: return false
        when (api) {
            HiveUserEngagement.InterworkApi.OFFERWALLSHOW, HiveUserEngagement.InterworkApi.PROMOTIONOFFERWALL -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] OFFERWALLSHOW")

                // If a newsV2 view is open, it is asked to show the offerwall first. When it does,
                // no START or END is sent for this event and the queue moves on. When it cannot,
                // the news view is finished and the standalone offerwall is shown instead.
                if (promotion.newsV2IsShow()) {
                    val result = promotion.newsV2ShowOfferwall()
                    if (result) {
                        LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] OFFERWALLSHOW - handle news showOfferwall")
                        handleEvents(true)
                        return true
                    } else {
                        promotion.newsV2Finish()
                    }
                }

                onEngagementStart(HiveUserEngagement.EventType.OFFERWALL_VIEW, engagementStartCallback)
                UserEngagementEvent.setQueryParameters(hashMapQuery)
                promotion.showOfferwall(offerwallCallback(scheme, promotion))
            }
            HiveUserEngagement.InterworkApi.PROMOTIONSHOW -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] PROMOTIONSHOW")

                // A missing type rejects the event before START, so no callback reaches the
                // listener for it.
                val type: String = hashMapQuery["type"] ?: return false
                promotion.needDialogClosed(ResultAPI())
                onEngagementStart(HiveUserEngagement.EventType.PROMOTION_VIEW, engagementStartCallback)
                UserEngagementEvent.setQueryParameters(hashMapQuery)
                promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, type, true, promotionViewCallback(scheme))
            }
            HiveUserEngagement.InterworkApi.PROMOTIONCOMPANION -> {
                val cid: String? = hashMapQuery["cid"]
                val tid: String? = hashMapQuery["tid"]
                val requestJson = JSONObject()

                // Blank or missing cid and tid are sent as empty strings; for example, a query
                // with an empty cid and no tid sends "" for both. The result JSON below uses the
                // raw cid, which may be null.
                requestJson.putCheck("cid", if (cid.isNullOrBlank()) "" else cid)
                requestJson.putCheck("tid", if (tid.isNullOrBlank()) "" else tid)

                onEngagementStart(HiveUserEngagement.EventType.COMPANION, engagementStartCallback)

                // This callback ends the event with the companion result and advances the queue,
                // so the event stays active until the request answers.
                promotion.requestCompanion(requestJson) { companionResult ->
                    val companionResultJson = JSONObject()
                    companionResultJson.putCheck("cid", cid)
                    onEngagementEnd(companionResult, HiveUserEngagement.EventType.COMPANION, companionResultJson)
                    handleEvents(true)
                }
            }
            else -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handlePromotion] default")
                return false
            }
        }

        return true
    }

    /**
     * Covers inquiry, my-inquiry, profile and community APIs, choosing the module by the account's
     * vid type. "v1" uses HiveSocial dialogs with the vid, "v4" uses HiveAuthV4, and "v0" uses
     * HiveSocial dialogs named by string. Sign-out is checked only for my-inquiry and profile, and
     * false from any branch lets handleEvents move on.
     */
    private fun handleSocial(api: HiveUserEngagement.InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val engagementStartCallback = makeEngagementStartCallback(userEngagementEvent)
        val hashMapQuery = userEngagementEvent.getHashMapQuery()
        val scheme = userEngagementEvent.getScheme()
        val account = HiveLifecycle.getAccount()
        // Cleared first so that branches which never call setQueryParameters, such as the "v0"
        // ones, do not keep an earlier event's parameters.
        UserEngagementEvent.clearQueryParameters()

        when (api) {
            HiveUserEngagement.InterworkApi.SOCIALINQUIRY, HiveUserEngagement.InterworkApi.SOCIALINQUERY -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALINQUERY")

                if (account.getVidType() == "v1") {
                    // A v1 account without a non-blank vid is rejected before START is sent.
                    val vid = account.getVid()?.takeIf { it.isNotBlank() } ?: return false

                    onEngagementStart(HiveUserEngagement.EventType.SOCIAL_INQUIRY_VIEW, engagementStartCallback)
                    UserEngagementEvent.setQueryParameters(hashMapQuery)

                    val social: HiveSocial = HiveModuleManager.getHiveModule<HiveSocial>(HiveSocial::class.java.name) ?: return false
                    social.showHiveDialog(SocialHive.HiveDialogType.INQUIRY, vid, null, inquiryCallback(scheme))
                } else if (account.getVidType() == "v4") {
                    onEngagementStart(HiveUserEngagement.EventType.SOCIAL_INQUIRY_VIEW, engagementStartCallback)
                    UserEngagementEvent.setQueryParameters(hashMapQuery)
                    val authV4: HiveAuthV4 = HiveModuleManager.getHiveModule<HiveAuthV4>(HiveAuthV4::class.java.name) ?: return false
                    authV4.showInquiry(authV4InquiryCallback())
                } else if (account.getVidType() == "v0") {
                    val social: HiveSocial? = HiveModuleManager.getHiveModule<HiveSocial>(HiveSocial::class.java.name)
                    social?.showHiveDialog("inquiry", socialInquiryCallback())
                } else {
                    return false
                }
            }
            HiveUserEngagement.InterworkApi.SOCIALMYINQUIRY -> {
                LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY")

                // Sign-out is checked before any callback, so a signed-out user gets no START for
                // this event.
                if (HiveLifecycle.isSignOut()) {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : User is not logged in.")
                    return false
                }

                when (account.getVidType()) {
                    "v0" -> {
                        // The "v0" path opens the dialog only for a non-null uid and sends no
                        // START.
                        if (account.getUid() != null) {
                            LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call showHiveDialog(\"myinquiry\", ..")
                            val social: HiveSocial? = HiveModuleManager.getHiveModule<HiveSocial>(HiveSocial::class.java.name)
                            social?.showHiveDialog("myinquiry", socialMyInquiryV0Callback())
                        }
                    }
                    "v1" -> {
                        onEngagementStart(HiveUserEngagement.EventType.SOCIAL_MYINQUIRY_VIEW, engagementStartCallback)
                        UserEngagementEvent.setQueryParameters(hashMapQuery)

                        account.getVid()?.let {
                            LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call SocialHive.showHiveDialog(SocialDialogType.MYINQUIRY)")
                            val social: HiveSocial = HiveModuleManager.getHiveModule<HiveSocial>(HiveSocial::class.java.name) ?: return false
                            social.showHiveDialog(SocialHive.HiveDialogType.MYINQUIRY, it, null, socialMyInquiryCallback())
                        }
                    }
                    "v4" -> {
                        onEngagementStart(HiveUserEngagement.EventType.SOCIAL_MYINQUIRY_VIEW, engagementStartCallback)
                        UserEngagementEvent.setQueryParameters(hashMapQuery)
                        LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call AuthV4.showMyInquiry()")

                        val authV4: HiveAuthV4 = HiveModuleManager.getHiveModule<HiveAuthV4>(HiveAuthV4::class.java.name) ?: return false
                        authV4.showMyInquiry(authV4MyInquiryCallback())
                    }
                    else -> {
                        LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : vidType type is unknown : ${account.getVidType()}")
                        return false
                    }
                }
            }
            HiveUserEngagement.InterworkApi.SOCIALPROFILE -> {
                LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE")

                if (HiveLifecycle.isSignOut()) {
                    LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : User is not logged in.")
                    return false
                }

                when (account.getVidType()) {
                    "v0" -> {
                        if (account.getUid() != null) {
                            LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Call SocialHive.showHiveDialog(\"user\", ..)")
                            val social: HiveSocial? = HiveModuleManager.getHiveModule<HiveSocial>(HiveSocial::class.java.name)
                            social?.showHiveDialog("user", socialProfileV0Callback())
                        }
                    }
                    "v1" -> {
                        // For profiles the module is looked up before START, so a missing module
                        // rejects the event without any callback.
                        val social: HiveSocial = HiveModuleManager.getHiveModule<HiveSocial>(HiveSocial::class.java.name) ?: return false
                        onEngagementStart(HiveUserEngagement.EventType.SOCIAL_PROFILE_VIEW, engagementStartCallback)
                        UserEngagementEvent.setQueryParameters(hashMapQuery)

                        account.getVid()?.let {
                            LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Call SocialHive.showHiveDialog(SocialDialogType.USER)")
                            social.showHiveDialog(SocialHive.HiveDialogType.USER, it, null, socialProfileCallback())
                        }
                    }
                    "v4" -> {
                        val authV4: HiveAuthV4 = HiveModuleManager.getHiveModule<HiveAuthV4>(HiveAuthV4::class.java.name) ?: return false
                        onEngagementStart(HiveUserEngagement.EventType.SOCIAL_PROFILE_VIEW, engagementStartCallback)
                        UserEngagementEvent.setQueryParameters(hashMapQuery)

                        account.getVid()?.let {
                            LoggerImpl.i("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Call AuthV4.showProfile()")
                            try {
                                // The vid is parsed as a Long. A non-numeric vid throws
                                // NumberFormatException, which, like any failure inside
                                // showProfile, is caught and only logged.
                                authV4.showProfile(it.toLong(), authV4ProfileCallback())
                            } catch (t: Throwable) {
                                LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : Failed call AuthV4.showProfile() \n ${t.message}")
                            }
                        }
                    }
                    else -> {
                        LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] SOCIALPROFILE : vidType type is unknown : ${account.getVidType()}")
                        return false
                    }
                }
            }
            HiveUserEngagement.InterworkApi.COMMUNITYSHOW, HiveUserEngagement.InterworkApi.SOCIALCOMMUNITY  -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] COMMUNITYSHOW")
                val url = hashMapQuery["url"]
                // Any viewType other than "frame", including none, keeps FullScreen. url is passed
                // on as read and may be null.
                var viewType = SocialV4.ViewType.FullScreen
                when (hashMapQuery["viewType"]) {
                    "frame" -> viewType = SocialV4.ViewType.Frame
                }
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleSocial] COMMUNITYSHOW viewType : $viewType")

                // The HiveSocialV4 lookup comes before START, so a missing module rejects the
                // event without callbacks.
                val socialV4: HiveSocialV4 = HiveModuleManager.getHiveModule<HiveSocialV4>(HiveSocialV4::class.java.name) ?: return false
                onEngagementStart(HiveUserEngagement.EventType.COMMUNITY_VIEW, engagementStartCallback)
                UserEngagementEvent.setQueryParameters(hashMapQuery)
                socialV4.showCommunity(SocialV4.ProviderType.HIVE, viewType, url, communityCallback())
            }
            else -> {
                LoggerImpl.d("[Auth::handleSocial] default")
                return false
            }
        }

        return true
    }

    /**
     * Only PROMOTIONCOUPON is handled. START is sent before the checks, so each rejection still
     * sends END before returning false, and that false result makes handleEvents advance. A
     * stand-alone session ends with a success result, a missing couponid ends with
     * UserEngagementEmptyCouponId, and otherwise the coupon is consumed and couponCallback(scheme)
     * finishes the event.
     */
    private fun handleUserEngagement(api: HiveUserEngagement.InterworkApi, userEngagementEvent: UserEngagementEvent): Boolean {
        val engagementStartCallback = makeEngagementStartCallback(userEngagementEvent)
        val hashMapQuery = userEngagementEvent.getHashMapQuery()
        val scheme = userEngagementEvent.getScheme()

        when (api) {
            HiveUserEngagement.InterworkApi.PROMOTIONCOUPON -> {
                // Coupon consumption is not supported for C2S users.
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleUserEngagement] PROMOTIONCOUPON")
                val couponId: String? = hashMapQuery["couponid"]
                val userEngagementEventType = HiveUserEngagement.EventType.COUPON

                onEngagementStart(userEngagementEventType, engagementStartCallback)

                if (HiveLifecycle.isStandAlone()) {
                    LoggerImpl.d("[Promotion] Can't consume coupon for C2S user.")
                    onEngagementEnd(ResultAPI(), userEngagementEventType, null)
                    return false
                }

                if (couponId == null) {
                    onEngagementEnd(ResultAPI(-1, ResultAPI.Code.UserEngagementEmptyCouponId, "couponid is null"), userEngagementEventType, null)
                    return false
                }

                UserEngagementEvent.setQueryParameters(hashMapQuery)
                val promotion: HivePromotion? = HiveModuleManager.getHiveModule<HivePromotion>(HivePromotion::class.java.name)
                // As in the purchase path, a missing promotion module gives an empty
                // additional-info string.
                val additionalInfo: String = promotion?.getAdditionalInfo() ?: ""
                consumeCoupon(couponId, additionalInfo, couponCallback(scheme))
            }
            else -> {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleUserEngagement] default")
                return false
            }
        }

        return true
    }

    /**
     * Builds the payload passed with START, adding scheme first. For "v1" accounts, each query
     * entry with a non-empty value is copied under its own key; for other accounts, the raw path
     * and query go under api and param. For example, if the query map holds marketpid "abc" and
     * quantity "", a v1 payload gets scheme and marketpid only. An exception is logged and the
     * partly filled object is returned.
     */
    private fun makeEngagementStartCallback(userEngagementEvent: UserEngagementEvent): JSONObject {
        val hashMapQuery = userEngagementEvent.getHashMapQuery()
        val scheme = userEngagementEvent.getScheme()
        val query = userEngagementEvent.getQuery()
        val path = userEngagementEvent.getPath()

        val engagementStartCallback = JSONObject()
        try {
            val vidType = HiveLifecycle.getAccount().getVidType()
            engagementStartCallback.putCheck("scheme", scheme)
            if (vidType == "v1") {
                for (key in hashMapQuery.keys) {
                    hashMapQuery[key].let {
                        if (!it.isNullOrEmpty()) {
                            engagementStartCallback.putCheck(key, it)
                        }
                    }
                }
            } else {
                engagementStartCallback.putCheck("api", path)
                engagementStartCallback.putCheck("param", query)
            }
        } catch (e: Throwable) {
            LoggerImpl.w("[UserEngagement] makeEngagementStartCallback exception : $e")
        }

        return engagementStartCallback
    }

    /** [ENG]
     *  Request to process event callback after handling.
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리 후 이벤트 처리를 요청한 측에 콜백할 때 사용한다.
     */
    private fun onEngagementEnd(result: ResultAPI, engagementEventType: HiveUserEngagement.EventType, resultJsonObject: JSONObject?) {
        // Nothing is sent when no listener is registered. Otherwise the result, type and payload
        // pass through unchanged with state END.
        engagementListener?.onEngagement(result, engagementEventType, HiveUserEngagement.EventState.END, resultJsonObject)
    }

    /** [ENG]
     *  Request to process event callback before handling.
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리 전 이벤트 처리를 요청한 측에 콜백할 때 사용한다.
     */
    private fun onEngagementStart(engagementEventType: HiveUserEngagement.EventType) {
        // START with a success result and a null payload; skipped when no listener is set.
        engagementListener?.onEngagement(ResultAPI(), engagementEventType, HiveUserEngagement.EventState.START, null)
    }

    /** [ENG]
     *  Request to process event callback before handling.
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리 전 이벤트 처리를 요청한 측에 콜백할 때 사용한다.
     */
    private fun onEngagementStart(engagementEventType: HiveUserEngagement.EventType, param: JSONObject) {
        // START carrying a payload, in this object the one built by makeEngagementStartCallback;
        // skipped when no listener is set.
        engagementListener?.onEngagement(ResultAPI(), engagementEventType, HiveUserEngagement.EventState.START, param)
    }

    // endregion
    /* ********************************************************************************************************************** */
    // region [ExternalUse]

    private fun processFirstLaunchDirectlinkScheme() {
        LoggerImpl.d("[UserEngagement] processFirstLaunchDirectlinkScheme")
        // Runs only while the stored FirstInit property equals "True"; any other value skips the
        // lookup.
        if (Property.INSTANCE.getValue("FirstInit", "") != "True") {
            return
        }

        // The install referrer is tried first, and when it yields a scheme the network request is
        // not made.
        val directlinkSchemeFromReferrer: String? = getDirectlinkSchemeFromReferrer()
        directlinkSchemeFromReferrer?.let {
            processUri(directlinkSchemeFromReferrer)
            return
        }

        requestFirstLaunchDirectlinkData()
    }

    /**
     * The referrer is URL-decoded as UTF-8 and parsed as a JSON object; for example,
     * %7B%22scheme%22%3A%22x%22%7D decodes to {"scheme":"x"} and returns "x". A missing referrer,
     * a missing or empty scheme, or a decode or parse exception returns null.
     */
    private fun getDirectlinkSchemeFromReferrer(): String? {
        val referrer: String = AnalyticsReferrerSender.getReferrer() ?: return null
        LoggerImpl.d("[UserEngagement] getDirectlinkSchemeFromReferrer, find referrer : $referrer")

        try {
            val referrerData = JSONObject(URLDecoder.decode(referrer, "UTF-8"))
            if (referrerData.has("scheme")) {
                val scheme = referrerData.getString("scheme")
                if (!scheme.isNullOrEmpty()) {
                    LoggerImpl.d("[UserEngagement] getDirectlinkSchemeFromReferrer, scheme data from referrer : ${referrerData.getString("scheme")}")
                    return referrerData.getString("scheme")
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w("[UserEngagement] getDirectlinkSchemeFromReferrer exception : $e")
        }

        return null
    }

    /**
     * Measures the screen in CSS pixels with an invisible WebView, then asks
     * UserEngagementNetwork.deferredMatch for a deferred link. A failed result or a null deeplink
     * URL ends quietly; otherwise the link is queued through processUri like any other URI.
     */
    private fun requestFirstLaunchDirectlinkData() {
        getCssScreenSizeWithWebView { width: Int, height: Int ->
            UserEngagementNetwork.deferredMatch(width, height) { response ->
                if (response.getResponse().getResult().isFailure()) {
                    LoggerImpl.d("[UserEngagement] requestFirstLaunchDirectlinkData, response failed.")
                    return@deferredMatch
                }

                val deeplinkUrl = response.getResponse().getDeeplinkUrl()
                if (deeplinkUrl == null) {
                    LoggerImpl.d("[UserEngagement] requestFirstLaunchDirectlinkData, response success. deeplinkUrl is null or empty.")
                    return@deferredMatch
                }

                LoggerImpl.d("[UserEngagement] requestFirstLaunchDirectlinkData, response success. add processUri(${deeplinkUrl})")
                processUri(deeplinkUrl)
            }
        }
    }

    /**
     * Converts the real display size from physical pixels to density-independent pixels, rounding
     * up. For example, 1080x2400 at density 2.625 gives 1080/2.625 = 411.4, rounded to 412, and
     * 2400/2.625 = 914.3, rounded to 915.
     */
    private fun getCssScreenSize(activity: Activity): Pair<Int, Int> {
        LoggerImpl.d("[UserEngagement] getCssScreenSize")

        val displayMetrics = DisplayMetrics()
        val windowManager: WindowManager = activity.windowManager
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)

        val cssWidth = ceil(displayMetrics.widthPixels / displayMetrics.density).toInt()
        val cssHeight = ceil(displayMetrics.heightPixels / displayMetrics.density).toInt()

        return Pair(cssWidth, cssHeight)
    }

    /**
     * Must run on the main thread because it creates a WebView and adds it to the recent
     * activity's content view. The coroutine suspends until the continuation handed to
     * InvisibleWebViewClient is resumed, or until cancellation, which InvisibleWebViewCancellation
     * receives along with the parent layout and the view.
     */
    private suspend fun getCssScreenSizeWithInvisibleWebView(): Pair<Int, Int> = withContext(Dispatchers.Main) {
        return@withContext suspendCancellableCoroutine { continuation ->
            LoggerImpl.d("[UserEngagement] getCssScreenSizeWithInvisibleWebView")

            val webView = WebView(HiveActivity.getRecentActivity())
            webView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // INVISIBLE, unlike GONE, keeps the view in layout, so it takes the full content size
            // while staying unseen.
            webView.visibility = View.INVISIBLE
            webView.settings.javaScriptEnabled = true

            val activityLayout =
                HiveActivity.getRecentActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content)
            activityLayout.addView(webView)

            // The cancellation handler is registered before loading starts, so a cancel at any
            // point still has the view and its parent.
            continuation.invokeOnCancellation(InvisibleWebViewCancellation(activityLayout, webView))
            webView.webViewClient = InvisibleWebViewClient(webView, activityLayout, continuation)

            // A blank document is loaded, and the page events it triggers go to
            // InvisibleWebViewClient, which holds the continuation.
            webView.loadData("<html><body></body></html>", "text/html", "UTF-8")
        }
    }

    private fun getCssScreenSizeWithWebView(callback: (Int, Int) -> Unit) {
        LoggerImpl.d("[UserEngagement] getCssScreenSizeWithWebView")

        // A new CoroutineScope on the main dispatcher is created for each call and not kept; the
        // callback runs on the main thread once the measurement returns.
        CoroutineScope(Dispatchers.Main).launch {
            val (width, height) = getCssScreenSizeWithInvisibleWebView()
            callback(width, height)
        }
    }

    /** [ENG]
     *  Consumes coupons.
     *  <br/><br/>
     *
     *  [KOR]
     *  해당 couponCode에 대한 쿠폰 소진을 요청한다.
     */
    fun consumeCoupon(couponCode: String, additionalInfo: String, listener: UserEngagementCoupon.CouponListener) {
        // Each call creates a new UserEngagementCoupon bound to the code and listener, and the
        // outcome reaches the listener, not the caller.
        val userEngagementCoupon = UserEngagementCoupon(couponCode, listener)
        userEngagementCoupon.consume(additionalInfo)
    }

    // Processes the next queued event without a scheme.
    internal fun handleEvents() {
        LoggerImpl.d("[Promotion::UserEngagementImpl::handleEvents]")
        // The null argument resolves to the String? overload and counts as non-interwork, so this
        // call is gated by isEventActive.
        handleEvents(null)
    }

    /**
     * This is the main queue step, and its gates run in order: readiness and sign-in first, then
     * an empty queue (which sends FINISH if a run was going), then BEGIN for a new run, then the
     * one-at-a-time lock for non-interwork schemes. The head is removed only after all of these
     * pass, so a blocked call leaves the queue untouched.
     */
    internal fun handleEvents(scheme: String?) {
        LoggerImpl.d("[Promotion::UserEngagementImpl::handleEvents(scheme:${scheme})]")
        // When signed out, nothing is reported and isRunningHandleEvent stays as it is; FINISH is
        // sent only when signed in but not ready.
        if (!isReadyToProcess || !HiveLifecycle.isSignIn()) {
            if (!isReadyToProcess && HiveLifecycle.isSignIn()) {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleEvents] isReadyToProcess is false.")

                if (isRunningHandleEvent) {
                    engagementListener?.onEngagement(ResultAPI(), HiveUserEngagement.EventType.EVENT_TYPE, HiveUserEngagement.EventState.FINISH, null)
                    isRunningHandleEvent = false
                }
            }
            return
        }

        if (userEngagementEvents.isNullOrEmpty()) {
            LoggerImpl.d("[Promotion::UserEngagementImpl::handleEvents] userEngagementEvents is empty.")
            if (isRunningHandleEvent) {
                engagementListener?.onEngagement(ResultAPI(), HiveUserEngagement.EventType.EVENT_TYPE, HiveUserEngagement.EventState.FINISH, null)
                isRunningHandleEvent = false
            }
            return
        }

        if (!isRunningHandleEvent) {
            engagementListener?.onEngagement(ResultAPI(), HiveUserEngagement.EventType.EVENT_TYPE, HiveUserEngagement.EventState.BEGIN, null)
            isRunningHandleEvent = true
        }

        // The scheme argument, not the head event's own scheme, decides whether the lock is
        // checked.
        if (!scheme.isKindOfInterworkScheme()) {
            // Events that do not use an interwork scheme are processed one at a time.
            if (isEventActive) {
                LoggerImpl.d("[Promotion::UserEngagementImpl::handleEvents] The prev event is already running. So current event waits in queue.")
                return
            }

            LoggerImpl.d("[Promotion::UserEngagementImpl::handleEvents] The current event is starting.")
            isEventActive = true
        }

        // The head is taken no matter which event triggered this call. processUri put interwork
        // events at the front, so they run before events already waiting.
        val userEngagementEvent: UserEngagementEvent = userEngagementEvents[0]
        userEngagementEvents.removeAt(0)

        LoggerImpl.wL("[Promotion::UserEngagementImpl::handleEvents] Event : ${userEngagementEvent.toJson()}")
        val host = userEngagementEvent.getHost()
        // Host "hive" goes to the module handlers, and a handler that returns true takes over the
        // end of the event.
        if (host == "hive") {
            if (userEngagementEvent.getPath() == null || !handleInterwork(userEngagementEvent)) {
                // The interwork part could not be handled, so move on to the next event.
                handleEvents(true)
            }
        } else if (host == "game") {
            // Host "game" is only passed through: START and END are sent back to back with the
            // same JSON, and the queue advances at once. api carries the path, and v1 accounts
            // also get host and path keys.
            val path = userEngagementEvent.getPath()
            val eventScheme = userEngagementEvent.getScheme()
            val query = userEngagementEvent.getQuery()

            val vidType = HiveLifecycle.getAccount().getVidType()
            var json = JSONObject()
            json.put(HiveKeys.KEY_api, path)
            if (vidType == "v1") {
                json.put("host", host)
                json.put("path", path)
            }
            json.put("scheme", eventScheme)
            json.putCheck("param", query)

            engagementListener?.onEngagement(ResultAPI(), HiveUserEngagement.EventType.EVENT, HiveUserEngagement.EventState.START, json)
            engagementListener?.onEngagement(ResultAPI(), HiveUserEngagement.EventType.EVENT, HiveUserEngagement.EventState.END, json)
            handleEvents(true)
        } else {
            LoggerImpl.w("[Promotion::UserEngagementImpl::handleEvents] Unknown host..")

            handleEvents(true)
        }
    }

    // Marks the current event as finished (true) or still running (false), then continues processing the queue.
    internal fun handleEvents(needToRunNextEvent: Boolean) {
        LoggerImpl.d("[Promotion::UserEngagementImpl::handleEvents(needToRunNextEvent:${needToRunNextEvent}]")
        // true clears the lock so the next non-interwork event may start. false sets it, so the
        // handleEvents() call that follows stops at the lock without popping an event.
        isEventActive = !needToRunNextEvent
        handleEvents()
    }

    /**
     * Exactly three schemes count as interwork, and the comparison is case-sensitive: "intent"
     * gives true, while "Intent" and a null receiver give false.
     */
    fun String?.isKindOfInterworkScheme(): Boolean {
        return this == "interwork" ||
                this == "httpsrwork" ||
                this == "intent"
    }

    /** [ENG]
     *  Add an event to the event processing queue.
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리 큐에 해당 이벤트 추가.
     */
    fun processUri(uri: String): Boolean {
        // Returns true only when the event passes validation and is queued; a validation failure
        // or any exception thrown while parsing or queuing returns false.
        var retVal = false
        try {
            val userEngagementEvent = UserEngagementEvent(uri)
            LoggerImpl.v(userEngagementEvent.toJson().toString())

            if (userEngagementEvent.getValidationResult() == UserEngagementEvent.ValidationResult.OK) {
                // Interwork-scheme events go to the front of the queue; all other events are appended.
                if (userEngagementEvent.getScheme().isKindOfInterworkScheme()) {
                    userEngagementEvents.add(0, userEngagementEvent)
                } else {
                    userEngagementEvents.add(userEngagementEvent)
                }

                // Event processing starts after a short delay.
                Handler(Looper.getMainLooper()).postDelayed({
                    handleEvents(userEngagementEvent.getScheme())
                }, 500)

                retVal = true
            }
        } catch (t: Throwable) {
        }

        return retVal
    }

    /** [ENG]
     *  Set whether or not events can be processed.
     *  <br/><br/>
     *
     *  [KOR]
     *  이벤트 처리 가능 여부를 설정합니다.
     */
    fun setEngagementReady(isReady: Boolean): ResultAPI {
        // Enabling checks, in order, that the flag is not already set, that the user is signed in,
        // and that a listener is registered. Only when all pass is the flag set, the first-launch
        // direct link looked up and the queue started.
        var retResult: ResultAPI
        if (isReady) {
            LoggerImpl.w("[UserEngagement] Try to enable")

            if (isReadyToProcess) {
                LoggerImpl.w("[UserEngagement] Already set enabled")
                retResult = ResultAPI(ResultAPI.Code.UserEngagementAlreadySetReady, "Already set enabled")
                return retResult
            }

            if (!HiveLifecycle.isSignIn()) {
                LoggerImpl.w("[UserEngagement] NOT logged in.")
                retResult = ResultAPI(ResultAPI.Code.UserEngagementNotLogined, "NOT logged in")
                return retResult
            }

            LoggerImpl.d("[UserEngagement] Logged in OK.")

            // Runs once sign-in passes, before the listener check, so it is called even when
            // enabling then fails for lack of a listener.
            HiveModuleManager.getHiveModule<HivePromotion>(HivePromotion::class.java.name)?.setAcquisitionAchieved()

            if (engagementListener == null) {
                LoggerImpl.d("[UserEngagement] listener NOT registered")
                retResult = ResultAPI(
                    ResultAPI.Code.UserEngagementListenerNotRegistered,
                    "listener NOT registered"
                )
                return retResult
            }

            LoggerImpl.d("[UserEngagement] listener registered OK")
            isReadyToProcess = true
            // The lookup runs after isReadyToProcess is set, so a link it queues through
            // processUri is processed rather than held.
            processFirstLaunchDirectlinkScheme()
            // A Boolean argument would overwrite isEventActive, while this form keeps the current
            // lock as it is.
            handleEvents() // Do not use a true / false value.

            LoggerImpl.w("[UserEngagement] set true")
            retResult = ResultAPI(ResultAPI.Code.Success, "set true")
        } else {
            LoggerImpl.w("[UserEngagement] Try to disable")
            // Disabling only clears the flag: queued events stay and no FINISH is sent here. A
            // later handleEvents call while signed in reports FINISH if a run was in progress.
            isReadyToProcess = false

            LoggerImpl.w("[UserEngagement] set false")
            retResult = ResultAPI(ResultAPI.Code.Success, "set false")
        }

        return retResult
    }

    // endregion
    /* ********************************************************************************************************************** */
}
