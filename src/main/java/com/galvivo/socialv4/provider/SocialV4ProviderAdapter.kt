/*
 * Defines the shared base for social providers, and each instance adds itself to one map keyed by
 * its provider type as it is built. The companion takes Activity lifecycle callbacks and activity
 * results and passes them to every adapter in that map, in the map's iteration order. It also
 * looks adapters up by type, either from a fixed set of named references or from the map.
 * Subclasses override the open hooks they support; the defaults do nothing and return 0, false or
 * an empty string. Nested data models and listener interfaces carry results back to callers.
 */
package com.galvivo.socialv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.base.DataModel
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

abstract class SocialV4ProviderAdapter(val providerType: SocialV4.ProviderType) {
    companion object {
        /**
         * Holds one adapter per provider type and is filled only by the init block below; a second
         * adapter built with the same type replaces the first.
         */
        private val providerMap = HashMap<SocialV4.ProviderType, SocialV4ProviderAdapter>()

        /**
         * HIVE, GOOGLE and GOOGLE_PLAY_GAMES resolve to named references without reading the map.
         * QQ, FACEBOOK and the four device-maker types give null until an adapter of that type has
         * been constructed, and every other type always gives null.
         */
        fun getInstance(providerType: SocialV4.ProviderType) : SocialV4ProviderAdapter? {
            return when (providerType) {
                SocialV4.ProviderType.HIVE -> SocialV4ProviderHive
                SocialV4.ProviderType.GOOGLE -> SocialV4ProviderGoogle
                SocialV4.ProviderType.GOOGLE_PLAY_GAMES -> SocialV4ProviderGooglePlayGames
                SocialV4.ProviderType.QQ, SocialV4.ProviderType.FACEBOOK,
                SocialV4.ProviderType.HUAWEI, SocialV4.ProviderType.OPPO,
                SocialV4.ProviderType.VIVO, SocialV4.ProviderType.XIAOMI ->
                    providerMap.get(providerType)
                else -> null
            }
        }

        /**
         * Calls disconnect on every registered adapter, in HashMap iteration order, which is
         * unspecified.
         */
        fun allDisconnect() {
            providerMap.values.forEach { provider -> provider.disconnect() }
        }

        /**
         * Only the saved-state bundle is passed on; the activity argument is not given to any
         * adapter.
         */
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            providerMap.values.forEach { provider -> provider.onCreate(savedInstanceState) }
        }

        fun onActivityResumed(activity: Activity) {
            providerMap.values.forEach { provider -> provider.onResume() }
        }

        fun onActivityStopped() {
            providerMap.values.forEach { provider -> provider.onStop() }
        }

        fun onActivityStarted() {
            providerMap.values.forEach { provider -> provider.onStart() }
        }

        fun onActivityDestroyed() {
            providerMap.values.forEach { provider -> provider.onDestroy() }
        }

        fun onActivitySaveInstanceState(outState: Bundle?) {
            providerMap.values.forEach { provider -> provider.onSaveInstanceState(outState) }
        }

        fun onActivityNewIntent(intent: Intent?) {
            providerMap.values.forEach { provider -> provider.onNewIntent(intent) }
        }

        /**
         * Every registered adapter receives every result, so each override of onResult must check
         * requestCode itself to ignore requests it did not start.
         */
        fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
            providerMap.values.forEach { provider -> provider.onResult(requestCode, responseCode, intent) }
        }

        /**
         * Returns the first registered adapter in the fixed order HUAWEI, OPPO, VIVO, XIAOMI; for
         * example, with OPPO and XIAOMI both registered it returns the OPPO adapter. Returns null
         * when none of the four is registered, and QQ is never considered.
         */
        fun getAddedChinaProvider(): SocialV4ProviderAdapter? {
            return providerMap.get(SocialV4.ProviderType.HUAWEI)
                ?: providerMap.get(SocialV4.ProviderType.OPPO)
                ?: providerMap.get(SocialV4.ProviderType.VIVO)
                ?: providerMap.get(SocialV4.ProviderType.XIAOMI)
        }
    }

    /**
     * Runs in the base constructor, so the map holds this adapter before any subclass constructor
     * body or property initializer has run.
     */
    init {
        providerMap.put(providerType, this)
    }

    /**
     * All fields default to empty strings so the no-argument constructor yields a complete object;
     * the four-argument constructor only copies its arguments.
     */
    class SocialV4FacebookProfile : DataModel {
        var uid: String = ""
        var email: String = ""
        var username: String = ""
        var profileImageUrl: String = ""

        constructor(uid: String, email: String, username: String, profileImageUrl: String)
        {
            this.uid = uid
            this.email = email
            this.username = username
            this.profileImageUrl = profileImageUrl
        }

        constructor(): super()
    }

    class SocialV4FacebookMessage : DataModel {
        /**
         * Left nullable, unlike the string fields, so a message can be built with no recipient
         * array at all.
         */
        var recipients: Array<String>? = null
        var dialogTitle: String = ""
        var message: String = ""
        var data: String = ""

        constructor(recipients: Array<String>?, dialogTitle: String, message: String, data: String)
        {
            this.recipients = recipients
            this.dialogTitle = dialogTitle
            this.message = message
            this.data = data

        }

        constructor(): super()
    }

    class SocialV4GoogleProfile : DataModel {
        var userId: String = ""
        var userToken: String = ""
        var email: String = ""
        var displayName: String = ""
        var profileImageUrl: String = ""

        constructor(userId: String, userToken: String, email: String, displayName: String, profileImageUrl: String)
        {
            this.userId = userId
            this.userToken = userToken
            this.email = email
            this.displayName = displayName
            this.profileImageUrl = profileImageUrl
        }

        constructor(): super()
    }

    interface SocialV4RequestListener {
        fun onComplete(resultAPI: ResultAPI, responseData: String?)
    }

    interface SocialV4FacebookProfileListener {
        fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4FacebookProfile>)
    }

    interface SocialV4GoogleProfileListener {
        fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>)
    }

    /**
     * Receives a nullable JSONObject; implementations may report a missing result with null.
     */
    interface SocialSchemeListener {
        fun onResult(jsonObject: JSONObject?)
    }

    interface ShowInvitationDialogListener {
        fun onShowInvitationDialog(resultAPI: ResultAPI, invitedUserList: List<String> )
    }

    interface SendMessageFacebookListener {
        fun onSendMessageFacebook(resultAPI: ResultAPI)
    }

    interface PostFacebookListener {
        fun onPostFacebook(resultAPI: ResultAPI)
    }

    interface SharePhotoListener {
        fun onShare(result: ResultAPI)
    }

    interface ShowCommunityListener {
        fun onShowCommunity(result: ResultAPI)
    }

    /**
     * These lifecycle hooks default to no-ops and are reached through the companion's fan-out
     * methods.
     */
    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onDestroy() {}
    open fun onResume() {}
    open fun onStart() {}
    open fun onStop() {}
    open fun onSaveInstanceState(outState: Bundle?) {}
    open fun onNewIntent(intent: Intent?) {}
    open fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {}

    /**
     * Adapters without a player concept report an empty name.
     */
    open fun getPlayerName() : String {
        return ""
    }

    open fun isRunningInCloud() : Boolean  {
        return false
    }

    open fun isGamesV2() : Boolean  {
        return false
    }

    /**
     * The request methods without a return value do nothing by default and never call the
     * listener, so a caller waiting on a callback gets none unless a subclass overrides the
     * method.
     */
    open fun queryWithParams(params: JSONObject?, listener: SocialV4RequestListener) {
    }

    open fun sendBusinessModel(listener: SocialV4RequestListener) {
    }

    open fun requestPlayerId(listener: SocialV4RequestListener) {
    }

    /**
     * The Int-returning requests default to returning 0 without invoking the listener; a subclass
     * override decides both the code and whether the callback fires.
     */
    open fun requestReceivedInvite(params: JSONObject?, listener: SocialV4RequestListener) : Int {
        return 0
    }

    open fun requestSocialConnect(listener: SocialV4RequestListener) : Int {
        return 0
    }

    open fun requestConnect(listener: SocialV4RequestListener) : Int {
        return 0
    }

    /**
     * Each concrete adapter must report its own connection state, because no default exists.
     */
    abstract fun isConnected() : Boolean

    open fun setFacebookPermissions(jsonObject: JSONObject?, listener: SocialV4RequestListener) : Int {
        return 0
    }

    open fun isLogin() : Boolean {
        return false
    }

    /**
     * Unlike the other Int-returning defaults, this one returns -101 and never calls the listener.
     */
    open fun isAuthorized(listener: SocialV4RequestListener) : Int  {
        return -101
    }

    open fun requestUserTokenWithResponseCallback(listener: SocialV4RequestListener) : Int  {
        return 0
    }

    open fun requestUserProfileImage(params: JSONObject?, listener: SocialV4RequestListener) : Int  {
        return 0
    }

    open fun logout(listener: SocialV4RequestListener) : Int  {
        return 0
    }

    open fun sharePhoto(listener: SharePhotoListener) {
    }

    open fun showCommunity(viewType: SocialV4.ViewType, url: String?, listener: ShowCommunityListener) {
    }

    open fun getFacebookFriends(listener: SocialV4FacebookProfileListener) {
    }

    open fun getMyFacebookProfile(listener: SocialV4FacebookProfileListener) {
    }

    open fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) {
    }

    open fun sendMessageFacebook(messageContents: SocialV4FacebookMessage, listener: SendMessageFacebookListener) {
    }

    open fun requestInvitationList(listener: SocialV4RequestListener) {
    }

    open fun showInvitationDialog(inviteContents: SocialV4FacebookMessage, listener: ShowInvitationDialogListener) {
    }

    /**
     * The Google profile queries also return 0 by default and deliver no profile list.
     */
    open fun getGoogleFriends(listener: SocialV4GoogleProfileListener) : Int {
        return 0
    }

    open fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener) : Int {
        return 0
    }

    open fun getGoogleUserToken(listener: SocialV4GoogleProfileListener) : Int {
        return 0
    }

    open fun resetGoogleLoginType() {
    }

    /**
     * The scheme handlers default to doing nothing, so their listener is not called with any
     * JSONObject unless a subclass overrides them.
     */
    open fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestCheckRealName(optionJsonObject: JSONObject, listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestAppExitScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestUserAgree() {
    }

    open fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
    }

    /**
     * Must be implemented by every concrete adapter, as there is no default name.
     */
    abstract fun getServiceName() : String

    /**
     * Required of every concrete adapter because allDisconnect calls it on each registered entry.
     */
    abstract fun disconnect()
}
