/*
 * Routes every local-push register and unregister call through one replaceable provider kept in
 * the companion object. That provider starts as LocalPushProviderAndroidDefault and can be swapped
 * with setExternalLocalPushProvider. Callers use the companion functions, and each one forwards
 * its arguments unchanged to whichever provider is current at call time.
 */
package com.galvivo.push.local.provider

import com.galvivo.Push
import com.galvivo.push.PushImpl

import java.util.ArrayList

import org.json.JSONObject

abstract class LocalPushProviderAdapter(providerType: PushImpl.LocalPushType) {

    companion object {
        /**
         * Calls made before a swap go to the old provider, and calls made after it go to the new
         * one.
         */
        private var targetProvider: LocalPushProviderAdapter = LocalPushProviderAndroidDefault

        fun getInstance(): LocalPushProviderAdapter = targetProvider

        fun registerLocalPush(localPushObj: Push.LocalPush?, localPushListener: Push.LocalPushListener?) {
            targetProvider.registerLocalPush(localPushObj, localPushListener)
        }

        fun registerLocalPush(jsonObj: JSONObject) {
            targetProvider.registerLocalPush(jsonObj)
        }

        fun setExternalLocalPushProvider(provider: LocalPushProviderAdapter) {
            targetProvider = provider
        }

        fun unregisterAllLocalPush() {
            targetProvider.unregisterAllLocalPush()
        }

        fun unregisterLocalPush(localPushID: Int) {
            targetProvider.unregisterLocalPush(localPushID)
        }

        fun unregisterLocalPushes(localPushIDs: ArrayList<Int>?) {
            targetProvider.unregisterLocalPushes(localPushIDs)
        }

    }

    /**
     * These default bodies do nothing, so a subclass that overrides only some operations silently
     * ignores the rest.
     */
    open fun unregisterAllLocalPush() { }
    open fun unregisterLocalPush(localPushID: Int) { }
    open fun unregisterLocalPushes(localPushIDs: ArrayList<Int>?) { }
    open fun registerLocalPush(localPushObj: Push.LocalPush?, localPushListener: Push.LocalPushListener?){ }
    open fun registerLocalPush(jsonObj: JSONObject){ }
}
