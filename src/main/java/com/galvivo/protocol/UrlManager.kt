/*
 * Builds the endpoint URLs of many backend services, one nested object per service, each property
 * being a base URL plus a fixed path. Every property recomputes on each read: the object's
 * getServer() loads a sibling "<Name>HexUrl" object by reflection, picks its real, sandbox, test
 * or dev field from Configuration.zone, and hex-decodes it. Analytics and the two CCU objects can
 * have that result replaced by server-sent URLs through setAnalyticsUrl. getMirrorUrl rewrites a
 * URL through a JSON table of host-and-path pairs, which is stored by setMirrorUrl or otherwise
 * decoded from MirrorDomain.
 */
package com.galvivo.protocol

import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveZoneType
import org.json.JSONObject
import java.net.URL
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

/**
 * Holds no URL state of its own; the mutable values it touches are the three responseUrl overrides
 * in Analytics, ActiveCcu and StandByCcu, plus the mirror settings in Configuration.
 */
internal object UrlManager {
    /**
     * Mixin whose default methods give every nested object its base URL. Because getServer works
     * from this::class, an object needs nothing beyond implementing the interface and having a
     * matching HexUrl object. Property getters call getServer on every read, so a change to
     * Configuration.zone applies to the next URL built, at the cost of one reflective lookup and
     * one decode per read.
     */
    interface Server {
        /**
         * Finds the member property by exact name through Kotlin reflection and reads it from
         * instance. first throws NoSuchElementException when no property has that name, and the
         * cast to R is not checked inside this method.
         */
        fun <R> getProperty(instance: Any, propertyName: String): R {
            @Suppress("UNCHECKED_CAST")
            return (instance::class.memberProperties.first { it.name == propertyName } as KProperty1<Any, *>).get(instance) as R
        }

        // Decodes a string of two-digit hex codes into characters.
        fun hexToStr(hex: String): String {
            val s = StringBuilder("")
            // Steps two characters at a time, so the input is expected to have even length. With
            // an odd length the last substring runs past the end and throws
            // StringIndexOutOfBoundsException, which getServer turns into an empty base URL. An
            // empty input returns an empty string.
            for (i in hex.indices step 2) {
                // Each pair is parsed in base 16 and its code point becomes one char; for example
                // "2f" gives 47, which is '/'. A pair that is not hex throws
                // NumberFormatException.
                s.append(Integer.parseInt(hex.substring(i, i + 2), 16).toChar())
            }
            return s.toString()
        }

        // Reads the zone's hex-encoded base URL from the matching "<Name>HexUrl" object.
        fun getServer(): String {
            return try {
                // The class name comes from the runtime simple name of the implementing object.
                // For example, SocialApi reads com.galvivo.protocol.SocialApiHexUrl. Renaming an
                // object therefore breaks its lookup, and the failure is caught below, so it only
                // shows up as an empty base URL. A class that is not an object has a null
                // objectInstance, which also ends in "".
                val hexUrlObject = Class.forName("com.galvivo.protocol.${this::class.simpleName}HexUrl").kotlin.objectInstance
                // The ?.let leaves url null when no object instance was found, and the field
                // lookup is skipped.
                val url: String? = hexUrlObject?.let {
                    // The when has no else, so it must cover all four HiveZoneType values. Each
                    // value reads the field of the same lowercase name on the HexUrl object.
                    when (Configuration.zone) {
                        HiveZoneType.REAL -> getProperty<String?>(it, "real")
                        HiveZoneType.SANDBOX -> getProperty<String?>(it, "sandbox")
                        HiveZoneType.TEST -> getProperty<String?>(it, "test")
                        HiveZoneType.DEV -> getProperty<String?>(it, "dev")
                    }
                }
                // A null url, whether from a missing object or a null field, becomes "" and
                // decodes to "". The caller then gets the same empty base as on a failure.
                hexToStr(url.orEmpty())
            } catch (e: Throwable) {
                // Catches Throwable, so ClassNotFoundException, NoSuchElementException from
                // getProperty and hex parse errors all end here. Only this debug log records them.
                Logger.d("Failed UrlManager.Server.getServer()\nThrowable: ${e.message}")
                ""
            }
        }
    }

    /**
     * Looks up the input's host plus path as a key of a JSON object and, on a match, returns the
     * input's scheme joined to that key's value. It returns null when the table is blank, no key
     * matches, or parsing fails.
     */
    fun getMirrorUrl(inputUrl: String): String? {
        // A stored table takes precedence. Only while Configuration.mirrorUrl is null does the
        // MirrorDomain default apply, and that value comes from getServer and may be empty.
        val domains: String = Configuration.mirrorUrl ?: MirrorDomain.defaultMirrorDomain
        // A blank table skips parsing entirely and produces null without a log entry.
        if (domains.isNotBlank()) {
            try {
                // JSONObject throws JSONException for text that is not a JSON object, and URL
                // throws MalformedURLException for a bad inputUrl. Both are caught below and
                // logged as warnings.
                val jsonObject = JSONObject(domains)
                val url = URL(inputUrl)
                val uri = url.host + url.path
                jsonObject.keys().forEach { key ->
                    if (key == uri) {
                        val redirectionUrl = (url.protocol + "://" + jsonObject.getString(key))
                        // Nothing in this object sets the flag back to false.
                        Configuration.isMirrorUrlDirect = true
                        // forEach on an Iterator is inline, so this return leaves getMirrorUrl
                        // itself, not just the lambda. The first matching key wins, and
                        // isMirrorUrlDirect is set only on a match.
                        return redirectionUrl
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog("[UrlManager] getMirrorUrl(inputUrl: ${inputUrl}) \ne: ${e.message}", Logger.LogType.Warning)
            }
        }

        // A null result means no rewrite was found, for any of the reasons above.
        return null
    }

    /**
     * Stores the table as JSON text, and getMirrorUrl reparses it on every call. Once it is set,
     * getMirrorUrl no longer consults the MirrorDomain default.
     */
    fun setMirrorUrl(mirrorServerDomains: JSONObject) {
        Configuration.mirrorUrl = mirrorServerDomains.toString()
    }

    /**
     * Each of the three keys is handled on its own, so a response may update any subset of the
     * overrides.
     */
    fun setAnalyticsUrl(analyticsDomainJSONObject: JSONObject) {
        // optString returns "" for a missing key. Missing, empty and whitespace-only values are
        // therefore all treated as absent, and the current override is left as it was.
        val analyticsUrl: String? = analyticsDomainJSONObject.optString("log_url").let { if (it.isNullOrBlank()) null else it }
        if (analyticsUrl != null) {
            Analytics.analyticsLog = analyticsUrl
        }

        val ccuUrlActive: String? = analyticsDomainJSONObject.optString("ccu_url_active").let { if(it.isNullOrBlank()) null else it }
        if (ccuUrlActive != null) {
            ActiveCcu.ccu = ccuUrlActive
        }

        // Same rule written differently: the chain yields null for a blank value, and the also
        // block runs only for a non-blank one.
        analyticsDomainJSONObject.optString("ccu_url_standby").let {
           (it.isNullOrBlank()).let { blank ->
               if (blank) null else it
            }
        }?.also {
           StandByCcu.ccu = it
        }
    }

    /**
     * The override holds a full URL, not a base. Once set, it replaces the zone-derived value for
     * all later reads, and the setter's non-null String type gives no way back to the fallback.
     */
    object Analytics : Server {
        private var responseUrl: String? = null
        var analyticsLog: String
            get() = responseUrl ?: "${getServer()}/v1/recv"
            set(value) {
                responseUrl = value
            }
    }

    /**
     * Uses the same /ccu3 suffix as StandByCcu, but getServer reads ActiveCcuHexUrl here. The two
     * fallbacks can therefore differ only in their base URL.
     */
    object ActiveCcu : Server {
        private var responseUrl: String? = null
        var ccu: String
            get() = responseUrl ?: "${getServer()}/ccu3"
            set(value) {
                responseUrl = value
            }
    }

    /**
     * Its fallback base comes from StandByCcuHexUrl, and setAnalyticsUrl fills it from
     * ccu_url_standby.
     */
    object StandByCcu : Server {
        private var responseUrl: String? = null
        var ccu: String
            get() = responseUrl ?: "${getServer()}/ccu3"
            set(value) {
                responseUrl = value
            }
    }

    /**
     * All ten properties resolve to the same gateway.php URL, so the property names do not change
     * the address.
     */
    object ActiveUser : Server {
        val agreement: String get() = "${getServer()}/gateway.php"
        val download: String get() = "${getServer()}/gateway.php"
        val getAgreement: String get() = "${getServer()}/gateway.php"
        val getConfig: String get() = "${getServer()}/gateway.php"
        val getDid: String get() = "${getServer()}/gateway.php"
        val getNotice: String get() = "${getServer()}/gateway.php"
        val getWhiteListDomainByActiveUser: String get() = "${getServer()}/gateway.php"
        val referrer: String get() = "${getServer()}/gateway.php"
        val sessionLog: String get() = "${getServer()}/gateway.php"
        val updateDid: String get() = "${getServer()}/gateway.php"
    }

    /**
     * When getServer returns an empty base, each property here yields a bare path such as /user.
     */
    object SocialApi : Server {
        val user: String get() = "${getServer()}/user"
        val userV2: String get() = "${getServer()}/v2/user"
        val userMe: String get() = "${getServer()}/user/me"
        val userMeV2: String get() = "${getServer()}/v2/user/me"
        val userMeNotifications: String get() = "${getServer()}/user/me/notifications"
        val wallWrite: String get() = "${getServer()}/wall/write"
        val socialConnect: String get() = "${getServer()}/social/connect"
        val users: String get() = "${getServer()}/users"
        val usersV2: String get() = "${getServer()}/v2/users"
        val userModify: String get() = "${getServer()}/user/modify_info"
        val guest: String get() = "${getServer()}/guest/create"
        val guestGenereate: String get() = "${getServer()}/guest/generate"
        val guestAuth: String get() = "${getServer()}/guest/auth"
        val guestKey: String get() = "${getServer()}/guest/key"
        val guestLogin: String get() = "${getServer()}/guest/login"
        val guestStatusSaveData: String get() = "${getServer()}/guest/status_savedata"
        val acaDeleteCookies: String get() = "${getServer()}/aca_delete_cookies"
        val deviceRegistered: String get() = "${getServer()}/device/registered"
        val deviceUsePGS: String get() = "${getServer()}/device/use_pgs"
        val acaGetAuthToken: String get() = "${getServer()}/aca_get_auth_token"
        val acaLoginPlayGamesService: String get() = "${getServer()}/aca_login_play_games_service"
        val acaLoginPlayGamesServiceSet: String get() = "${getServer()}/aca_login_play_games_service_set"
        val acaUserQuitRequest: String get() = "${getServer()}/aca_user_quit_request"
        /**
         * Yields the base URL followed by a single slash.
         */
        val undefinedRequest: String get() = "${getServer()}/"
        val acaLoginMultiPrecheck: String get() = "${getServer()}/aca_login_multi_precheck"
    }

    object SocialFriendApi : Server {
        /**
         * The deprecation only raises compiler warnings at use sites; the URL still resolves like
         * the others.
         */
        @Deprecated("GCPSDK-294")
        val addressBookSync: String get() = "${getServer()}/api/addressbook/addressbooksync"
        @Deprecated("GCPSDK-294")
        val addressBookSyncCount: String get() = "${getServer()}/api/addressbook/addressbooksynccount"
        val friendsAll: String get() = "${getServer()}/api/friends"
        val friendsAllV2: String get() = "${getServer()}/api/v2/friends"
        val friendsFacebookRequest: String get() = "${getServer()}/api/friends/facebook"
        val friendsInGame: String get() = "${getServer()}/api/friends/game"
        val friendsInGameV2: String get() = "${getServer()}/api/v2/friends/game"
        val friendsInfo: String get() = "${getServer()}/api/friends/info"
        val friendsInvite: String get() = "${getServer()}/api/message/get_invitations"
        val friendsOutGame: String get() = "${getServer()}/api/friends/other"
        val friendsOutGameV2: String get() = "${getServer()}/api/v2/friends/other"
        val friendsReceiveList: String get() = "${getServer()}/api/v2/friends/receive_list"
        val friendsRejectRequest: String get() = "${getServer()}/api/friends/reject_request"
        val friendsRequest: String get() = "${getServer()}/api/friends/request"
        val friendsRequestList: String get() = "${getServer()}/api/friends/request_list"
        val messageNotiCount: String get() = "${getServer()}/api/message/noticount"
        val messageWrite: String get() = "${getServer()}/api/message/write"
    }

    object SocialFriendWeb : Server {
        val message: String get() = "${getServer()}/message"
        val undefinedRequest: String get() = "${getServer()}/"
    }

    object SocialOtherApi : Server {
        val saveDataDownload: String get() = "${getServer()}/savedata/download"
        val saveDataUpload: String get() = "${getServer()}/savedata/upload"
        val saveDataDelete: String get() = "${getServer()}/savedata/delete"
        val uploadImage: String get() = "${getServer()}/upload/image_with_json"
        val undefinedRequest: String get() = "${getServer()}/"
    }

    object SocialWeb : Server {
        val guestAcquire: String get() = "${getServer()}/guest"
        val guestBind: String get() = "${getServer()}/guest/bind"
        val login: String get() = "${getServer()}/auth"
        val logout: String get() = "${getServer()}/auth/logout_proc"
        val undefinedRequest: String get() = "${getServer()}/"
        val home: String get() = "${getServer()}/home"
        val profile: String get() = "${getServer()}/profile"
        val inquiry: String get() = "${getServer()}/inquiry"
        val editFacebook: String get() = "${getServer()}/edit/facebook"
        val editProfilePicture: String get() = "${getServer()}/edit/profile/picture"
        val game: String get() = "${getServer()}/game"
        val loginByPGS: String get() = "${getServer()}/pgs/signup"
    }

    object Push : Server {
        val sender: String get() = "${getServer()}/api/sender.php"
        val confirm: String get() = "${getServer()}/api/confirm.php"
        val tokenReg: String get() = "${getServer()}/api/token_reg.php"
        val tokenUnreg: String get() = "${getServer()}/api/token_unreg.php"
        val agreeV1Set: String get() = "${getServer()}/api/agree/v1/set.php"
        val agreeV1Get: String get() = "${getServer()}/api/agree/v1/get.php"
    }

    object PushV4 : Server {
        val fcmInfo: String get() = "${getServer()}/push/apps/fcm/info"
        val senderId: String get() = "${getServer()}/push/apps/google/senderId"
        val tokens: String get() = "${getServer()}/push/2/tokens"
        val opens: String get() = "${getServer()}/push/opens"
        val agreement: String get() = "${getServer()}/push/agreement"
        val agreementInfo: String get() = "${getServer()}/push/agreement/info"
    }

    object LoginCenter : Server {
        val preLogin: String get() = "${getServer()}/api/preLogin"
        val login: String get() = "${getServer()}/api/login"
        val guestLogin: String get() = "${getServer()}/api/guestLogin"
        val logout: String get() = "${getServer()}/api/logout"
        val signOut: String get() = "${getServer()}/api/signOut"
        val getUid: String get() = "${getServer()}/api/getUid"
        val getVid: String get() = "${getServer()}/api/getVid"
        val oauthToken: String get() = "${getServer()}/api/oauth/token"
        val update: String get() = "${getServer()}/api/update"
    }

    object Mercury : Server {
        val init: String get() = "${getServer()}/init"
        val main: String get() = "${getServer()}/mercury_new"
        val fullBanner: String get() = "${getServer()}/mercury_new/fullbanner"
        val badge: String get() = "${getServer()}/init/badge"
        val moreGames: String get() = "${getServer()}/api/moregames"
        val moreGamesLogging: String get() = "${getServer()}/logging/moregames"
        val eventBanner: String get() = "${getServer()}/api/eventbanner"
        val customBoard: String get() = "${getServer()}/custom_board"
        val notice: String get() = "${getServer()}/notice"
        val review: String get() = "${getServer()}/api/review"
        val reviewLogging: String get() = "${getServer()}/logging/review"
        val checkUid: String get() = "${getServer()}/api/checkUid"
    }

    object PromotionV2 : Server {
        val init: String get() = "${getServer()}/api/init"
        val login: String get() = "${getServer()}/api/login"
        val banner: String get() = "${getServer()}/api/banner"
        val bannerList: String get() = "${getServer()}/api/banner/list"
        val moreGames: String get() = "${getServer()}/api/moregames"
        val moreGamesClick: String get() = "${getServer()}/api/moregames/click"
        val customView: String get() = "${getServer()}/custom/view"
        val custemBoard: String get() = "${getServer()}/custom/board"
        val review: String get() = "${getServer()}/api/review"
        val reviewClick: String get() = "${getServer()}/api/review/click"
        val navigation: String get() = "${getServer()}/api/dashboard/nav"
        val deferredMatch: String get() = "${getServer()}/api/deferredMatch"
        val cpi: String get() = "${getServer()}/api/cpi"
        val cpa: String get() = "${getServer()}/api/cpa"
        val newsBanner: String get() = "${getServer()}/news/banner"
        val news: String get() = "${getServer()}/news"
        val uaUser: String get() = "${getServer()}/ua/user"
        val uaSenderInfo: String get() = "${getServer()}/ua/getSenderVid"
        val newsLogOpenBanner: String get() = "${getServer()}/news/log_open/banner_image"
        val newsLogClickBanner: String get() = "${getServer()}/news/log_click/banner_image"
        val newsSpot: String get() = "${getServer()}/news/soit"
        val newsNotice: String get() = "${getServer()}/news/notice"
        val direct: String get() = "${getServer()}/news/direct"
        val badge: String get() = "${getServer()}/api/getbadge"
        val offerwall: String get() = "${getServer()}/offerwall"
        val companion: String get() = "${getServer()}/api/get/companion"
        val increaseCount: String get() = "${getServer()}/api/invoice/increase_count"
    }

    object Provision : Server {
        val noticePopupSettleBill: String get() = "${getServer()}/provision/notice-popup-settle-bill"
        val integration: String get() = "${getServer()}/provision/integration"
        val addSetInfo: String get() = "${getServer()}/provision/addset-info"
        val getAgreement: String get() = "${getServer()}/provision/get-agreement"
        val addDownload: String get() = "${getServer()}/provision/add-download"
        val metadataInitInteraction: String get() = "${getServer()}/provision/metadata-init-interaction"
        val getBlockedCountry: String get() = "${getServer()}/provision/get-blocked-country"
        val agreementDetermineBasePlayer: String get() = "${getServer()}/provision/agreement-determine-base-player"
        val getMaintenance: String get() = "${getServer()}/provision/get-maintenance"
        val getInfo: String get() = "${getServer()}/provision/get-info"
        val verifyRemoteLogging: String get() = "${getServer()}/configuration/verifyRemoteLogging"
    }

    object Membership : Server {
        val login: String get() = "${getServer()}/main/login"
        val getId: String get() = "${getServer()}/api/token/get-id"
        val getSession: String get() = "${getServer()}/api/player/get-session"
        val getView: String get() = "${getServer()}/login/gdpr/get-view"
        val getGdpr: String get() = "${getServer()}/server/policy/get-gdpr"
    }

    object AuthV4 : Server {
        val connect: String get() = "${getServer()}/auth/connect"
        val disconnect: String get() = "${getServer()}/auth/disconnect"
        val signIn: String get() = "${getServer()}/auth/signin"
        val signOut: String get() = "${getServer()}/auth/signout"
        val idp: String get() = "${getServer()}/idp"
        val selectIdp: String get() = "${getServer()}/auth/selectidp"
        val viewIdp: String get() = "${getServer()}/view/idp"
        val viewSelectIdp: String get() = "${getServer()}/view/selectidp"
        val signInIdp: String get() = "${getServer()}/auth/signinidp"
        val authIdp: String get() = "${getServer()}/auth/idp"
        val authIdpToken: String get() = "${getServer()}/auth/idp-token"
        val customAuthConnect: String get() = "${getServer()}/customauth/connect"
        val customAuthSignInIdp: String get() = "${getServer()}/customauth/signinidp"
        val signInPlayer: String get() = "${getServer()}/auth/signinplayer"

        val smsSend: String get() = "${getServer()}/sms/send"
        val smsVerify: String get() = "${getServer()}/sms/verify"
        val getUid: String get() = "${getServer()}/token/get-uid"
        val getToken: String get() = "${getServer()}/token/get-token"
        val isGamerId: String get() = "${getServer()}/player/is-gamerid"
        val deviceAdd: String get() = "${getServer()}/device/add"
        val deviceDelete: String get() = "${getServer()}/device/delete"
        val deviceDeleteUser: String get() = "${getServer()}/device/delete-user"
        val deviceModify: String get() = "${getServer()}/device/modify"
        val deviceModifyUser: String get() = "${getServer()}/device/modify-user"
        val deviceSetUser: String get() = "${getServer()}/device/set-user"
        val deviceGet: String get() = "${getServer()}/device/get"
        val deviceGetSeq: String get() = "${getServer()}/device/get-seq"
        val playerDelete: String get() = "${getServer()}/player/delete"
        val getPolicy: String get() = "${getServer()}/player/get-policy"
        val getIdpUid: String get() = "${getServer()}/player/get-idpuid"
        val blacklist: String get() = "${getServer()}/blacklist"
        val oauthToken: String get() = "${getServer()}/oauth/token"
    }

    object AuthCP : Server {
        val authIdp: String get() = "${getServer()}/auth/idp"
        val authIdpToken: String get() = "${getServer()}/auth/idp-token"
    }

    /**
     * The two paths differ beyond the action: checkUserInfo uses /api/v1/user/profile, while
     * updateUserInfo uses /user/profile.
     */
    object Funtap: Server {
        val checkUserInfo: String get() = "${getServer()}/api/v1/user/profile"
        val updateUserInfo: String get() = "${getServer()}/user/profile"
    }

    /**
     * All five properties give the same /api/call URL.
     */
    object IapV2 : Server {
        val shop: String get() = "${getServer()}/api/call"
        val shopBadge: String get() = "${getServer()}/api/call"
        val purchaseCheck: String get() = "${getServer()}/api/call"
        val purchase: String get() = "${getServer()}/api/call"
        val market: String get() = "${getServer()}/api/call"
    }

    /**
     * Seven of the nine properties share /api_v4/call; only signature and refundInfo have paths of
     * their own.
     */
    object IapV4 : Server {
        val prePurchase: String get() = "${getServer()}/api_v4/call"
        val purchase: String get() = "${getServer()}/api_v4/call"
        val finalizePurchase: String get() = "${getServer()}/api_v4/call"
        val restorePurchase: String get() = "${getServer()}/api_v4/call"
        val postPurchase: String get() = "${getServer()}/api_v4/call"
        val market: String get() = "${getServer()}/api_v4/call"
        val product: String get() = "${getServer()}/api_v4/call"
        val signature: String get() = "${getServer()}/api_v4/signature/vivo"
        val refundInfo: String get() = "${getServer()}/api_v4/refund/info"
    }

    object IapV4Verify : Server {
        val verifyRepayment: String get() = "${getServer()}/api_v4/verify_repayment"
    }

    object IapV1 : Server {
        val init: String get() = "${getServer()}/common/billing/init.c2s"
        val verify: String get() = "${getServer()}/common/billing/verify.c2s"
        val log: String get() = "${getServer()}/common/billing/log.c2s"
        val check: String get() = "${getServer()}/common/billing/check2.c2s"
    }

    /**
     * All three properties resolve to the same BillRequest2.c2s URL.
     */
    object LebiApiV1 : Server {
        val init: String get() = "${getServer()}/module/BillRequest2.c2s"
        val balance: String get() = "${getServer()}/module/BillRequest2.c2s"
        val buyItem: String get() = "${getServer()}/module/BillRequest2.c2s"
    }

    /**
     * All five properties resolve to the same /module/api URL.
     */
    object LebiApiV2 : Server {
        val initialize: String get() = "${getServer()}/module/api"
        val balance: String get() = "${getServer()}/module/api"
        val purchase: String get() = "${getServer()}/module/api"
        val verifyOrder: String get() = "${getServer()}/module/api"
        val restore: String get() = "${getServer()}/module/api"
    }

    object LebiWeb : Server {
        val charge: String get() = "${getServer()}/cn/login/BillLogin.jsp"
    }

    object AdultConfirm : Server {
        val adultConfirm: String get() = "${getServer()}/web/infoAuth"
        val adultCheck: String get() = "${getServer()}/api/call"
        val diHash: String get() = "${getServer()}/api/auth/di_hash"
        val identityMobileRequest: String get() = "${getServer()}/auth/identity/mobile_request"
        val devicesActions: String get() = "${getServer()}/devices/actions"
    }

    object Offerwall: Server {
        val init: String get() = "${getServer()}/api/init"
        val reward: String get() = "${getServer()}/api/reward"
        val web: String get() = "${getServer()}/"
    }

    object WithHive : Server {
        val customerAsk: String
            get() {
                // A non-blank company adds one path segment before /ask: company x gives
                // <base>/x/ask, and a blank one gives <base>/ask. The value is inserted as it is,
                // without URL encoding.
                val company: String = if (Configuration.company.isNotBlank()) "/" + Configuration.company else ""
                return "${getServer()}${company}/ask"
            }
    }

    object CustomerCenter : Server {
        val inquiry: String get() = "${getServer()}/"
    }

    object Chatbot : Server {
        val chat: String get() = "${getServer()}/chat/cs"
    }

    /**
     * Each property appends the market's lowercase name as a single path segment.
     */
    object ChinaMarketCallbackUrl : Server {
        val tencent: String get() = "${getServer()}/tencent"
        val oppo: String get() = "${getServer()}/oppo"
        val vivo: String get() = "${getServer()}/vivo"
        val xiaomi: String get() = "${getServer()}/xiaomi"
    }

    object ChinaApi : Server {
        val chinaVerifyRealName: String get() = "${getServer()}/v4/china_verify_realname"
        val chinaVerifyPhone: String get() = "${getServer()}/v4/china_verify_phone"
        val chinaVerifyPhoneSendCode: String get() = "${getServer()}/v4/china_verify_phone_send_code"
        val chinaVerifyPhoneConfirm: String get() = "${getServer()}/v4/china_verify_phone_confirm"
    }

    object CommunityWeb : Server {
        val view: String get() = "${getServer()}/login_webview"
    }

    object Fcm : Server {
        /**
         * No path is appended, so the value is the decoded FcmHexUrl field itself, or "" on any
         * failure in getServer.
         */
        val apiKey: String get() = getServer()
    }

    /**
     * Eleven of the twelve properties share /client/matchmakings; only getGroupInfoByGroupCode
     * uses /client/groups.
     */
    object MatchMaking : Server {
        val createGroup: String get() = "${getServer()}/client/matchmakings"
        val getGroupInfoByGroupCode: String get() = "${getServer()}/client/groups"
        val getGroupInfoByUser: String get() = "${getServer()}/client/matchmakings"
        val getMatchingStatus: String get() = "${getServer()}/client/matchmakings"
        val joinGroup: String get() = "${getServer()}/client/matchmakings"
        val kickGroupUser: String get() = "${getServer()}/client/matchmakings"
        val leaveGroup: String get() = "${getServer()}/client/matchmakings"
        val requestGroupMatching: String get() = "${getServer()}/client/matchmakings"
        val updateGroupUser: String get() = "${getServer()}/client/matchmakings"
        val deleteGroupMatching: String get() = "${getServer()}/client/matchmakings"
        val requestMatchMaking: String get() = "${getServer()}/client/matchmakings"
        val deleteMatching: String get() = "${getServer()}/client/matchmakings"
    }

    object Terms : Server {
        /**
         * Returns the decoded base itself with no path added, or "" when getServer fails.
         */
        val deviceManagement: String get() = getServer()
    }

    object MirrorDomain : Server {
        /**
         * getMirrorUrl uses this decoded text as its default mirror table. When it is non-empty it
         * has to decode to a JSON object; otherwise getMirrorUrl logs a warning and returns null.
         */
        val defaultMirrorDomain: String get() = getServer()
    }

    object UserEngagement : Server {
        val consumeCoupon: String get() = "${getServer()}/ci/coupon/coupon_use/submit"
    }

    object DataStore: Server {
        val insert: String get() = "${getServer()}/users/insert"
        val get: String get() = "${getServer()}/users/get"
        val getDataKey: String get() = "${getServer()}/users/get/datakey"
        val getUserKey: String get() = "${getServer()}/users/get/userkey"
    }

    object TimeZone: Server {
        val getCountryCodeByIp: String get() = "${getServer()}/public/api/getCountryCodeByIp"
    }

    object HiveStore: Server {
        val paymentOrder: String get() = "${getServer()}/payment/order"
        val getCheckUrl: String get() = "${getServer()}/payment/order/get_check_url"
    }

    object ProfileApi : Server {
        // 프로필 조회
        val getPlayer: String get() = "${getServer()}/v4/profile/get-player"
        /**
         * upload and uploadFile are separate endpoints, /v4/profile/upload and
         * /v4/profile/upload-file.
         */
        val upload: String get() = "${getServer()}/v4/profile/upload"
        // 프로필 이미지 업로드
        val uploadFile: String get() = "${getServer()}/v4/profile/upload-file"
        val profileGetUser: String get() = "${getServer()}/profile/get-user"
    }

    object ProfileWeb : Server {
        // 개인정보 기본정보 뷰어
        val view: String get() = "${getServer()}/v4/view/profile/information"
    }

    /**
     * user is the versioned root /client/v1, which is also the prefix of channel's path; channelV2
     * moves to /client/v2.
     */
    object HiveChat : Server {
        val channel: String get() = "${getServer()}/client/v1/games"
        val channelV2: String get() = "${getServer()}/client/v2/games"
        val user: String get() = "${getServer()}/client/v1"
    }

    object HiveChatPlugin : Server {
        val like: String get() = "${getServer()}/plugin/client/like/v1/games"
    }
}
