/*
 * Exposes a static facade for platform features (sharing, launch parameters, update completion,
 * permission requests, an in-app browser and an in-app web view), forwarding each request to
 * PlatformHelperImpl. Most entry points wrap that forward between LoggerImpl.apiCalledLog and
 * apiReturnLog under TAG; completeUpdate forwards without logging. No entry point returns a value:
 * results reach the caller only through the listener interfaces declared here. Each of the two
 * parameter classes can be made through its Builder or from a JSON string, and both paths apply
 * the same defaults.
 */
package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.platformhelper.PlatformHelperImpl
import com.galvivo.platformhelper.PlatformShare
import org.json.JSONObject

object PlatformHelper {
    /**
     * Simple class name, used as the tag for every log call this object makes.
     */
    @JvmStatic
    val TAG: String = PlatformHelper::class.java.simpleName

    interface PlatformHelperListener {
        fun onShare(isSuccess: Boolean?)
    }

    //region share
    @JvmStatic
    fun share(platformShare: PlatformShare, listener: PlatformHelperListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.share(platformShare, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface PlatformHelperParametersListener {
        fun onParameters(result: ResultAPI, parameters: String)
    }

    /**
     * The outcome is split into two lists, one for granted and one for denied entries from the
     * requests list.
     */
    interface RequestUserPermissionsListener {
        fun onRequestUserPermissions(result: ResultAPI, granted: List<String>, denied: List<String>)
    }

    @JvmStatic
    fun getLaunchParameters(listener: PlatformHelperParametersListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.getLaunchParameters(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * completeState: 0 => 즉시 업데이트 하지 않음
     *                1 => 즉시 업데이트 수행
     */
    @JvmStatic
    fun completeUpdate(completeState: Int = 1) {
        // Kotlin callers that omit the argument get 1; because there is no @JvmOverloads, Java
        // callers must pass the value themselves.
        PlatformHelperImpl.completeUpdate(completeState)
    }

    /**
     * 유저가 취득하기를 원하는 권한들을 요청한다.
     * @param listener 권한 획득 여부 결과
     */
    @JvmStatic
    fun requestUserPermissions(
        requests: List<String>,
        listener: RequestUserPermissionsListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "")
        PlatformHelperImpl.requestUserPermissions(requests, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }
    //endregion

    //region InAppBrowserEvent
    interface InAppBrowserListener {
        fun onInAppBrowser(result: ResultAPI)
    }

    /**
     * The private constructor means an instance can only come from the Builder or from
     * createFromJson, and both give urlBarHiding and autoRedirectToExternalBrowser true and
     * navigationColor null unless told otherwise.
     */
    class InAppBrowserParam private constructor(
        val url: String,
        val navigationColor: String?,
        val urlBarHiding: Boolean,
        val autoRedirectToExternalBrowser: Boolean,
    ) {

        /**
         * Each setter changes this Builder and returns it for chaining, and build can be called
         * more than once, each call producing a new param from the current values.
         */
        class Builder(url: String) {
            private var url: String
            private var navigationColor: String? = null
            private var urlBarHiding: Boolean = true
            private var autoRedirectToExternalBrowser: Boolean = true

            init {
                this.url = url
            }

            fun setNavigationColor(color: String): Builder {
                this.navigationColor = color
                return this
            }

            fun setUrlBarHiding(enable: Boolean): Builder {
                this.urlBarHiding = enable
                return this
            }

            fun setAutoRedirectToExternalBrowser(enable: Boolean): Builder {
                this.autoRedirectToExternalBrowser = enable
                return this
            }

            fun build(): InAppBrowserParam {
                return InAppBrowserParam(
                    url,
                    navigationColor,
                    urlBarHiding,
                    autoRedirectToExternalBrowser
                )
            }
        }

        companion object {
            /**
             * Returns null instead of throwing when source is not a valid JSON object, since every
             * Throwable is caught. A missing url does not fail: for example {"urlBarHiding":false}
             * gives an empty url, navigationColor null, urlBarHiding false and
             * autoRedirectToExternalBrowser true.
             */
            fun createFromJson(source: String): InAppBrowserParam? {
                return try {
                    val jsonObject = JSONObject(source)
                    val url = jsonObject.optString("url")
                    val navigationColor = jsonObject.optString("navigationColor")
                        .takeIf { it.isNotBlank() }
                    val urlBarHiding = jsonObject.optBoolean("urlBarHiding", true)
                    val autoRedirectToExternalBrowser =
                        jsonObject.optBoolean("autoRedirectToExternalBrowser", true)

                    InAppBrowserParam(
                        url,
                        navigationColor,
                        urlBarHiding,
                        autoRedirectToExternalBrowser
                    )
                } catch (e: Throwable) {
                    null
                }
            }
        }

        /**
         * This text is what showInAppBrowser writes to the call log.
         */
        override fun toString(): String {
            return "[url = $url, navigationColor = $navigationColor, enableUrlBarHiding = $urlBarHiding]"
        }
    }

    @JvmStatic
    fun showInAppBrowser(param: InAppBrowserParam, listener: InAppBrowserListener) {
        LoggerImpl.apiCalledLog(TAG, param.toString())
        PlatformHelperImpl.showInAppBrowser(param, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    interface InAppWebViewListener {
        fun onInAppWebView(result: ResultAPI)
    }

    /**
     * Built the same way as InAppBrowserParam, but both flags default to false. The constructor
     * defaults go unused, since the Builder and createFromJson both pass all four arguments.
     */
    class InAppWebViewParam private constructor(
        val url: String,
        val postData: String?,
        val useUserSession: Boolean = false,
        val useGameWindow: Boolean = false
    ) {

        class Builder(url: String) {
            private var url: String
            private var postData: String? = null
            private var useUserSession: Boolean = false
            private var useGameWindow: Boolean = false

            init {
                this.url = url
            }

            fun setPostData(postData: String?): Builder {
                this.postData = postData
                return this
            }

            fun setUseUserSession(enable: Boolean): Builder {
                this.useUserSession = enable
                return this
            }

            fun setUseGameWindow(enable: Boolean): Builder {
                this.useGameWindow = enable
                return this
            }

            fun build(): InAppWebViewParam {
                return InAppWebViewParam(url, postData, useUserSession, useGameWindow)
            }
        }

        companion object {
            /**
             * Any parse failure yields null. A missing url gives an empty url, and missing flags
             * fall back to false, matching the Builder.
             */
            fun createFromJson(source: String): InAppWebViewParam? {
                return try {
                    val jsonObject = JSONObject(source)
                    val url = jsonObject.optString("url")
                    val postData = jsonObject.optString("postData")
                        .takeIf { it.isNotBlank() }
                    val useUserSession = jsonObject.optBoolean("useUserSession", false)
                    val useGameWindow = jsonObject.optBoolean("useGameWindow", false)

                    InAppWebViewParam(url, postData, useUserSession, useGameWindow)
                } catch (e: Throwable) {
                    null
                }
            }
        }

        override fun toString(): String {
            // Used as the call log text in showInAppWebView, so postData is logged in full.
            return "[url = $url, postData = $postData, useUserSession = $useUserSession, useGameWindow = $useGameWindow]"
        }
    }

    @JvmStatic
    fun showInAppWebView(param: InAppWebViewParam, listener: InAppWebViewListener) {
        LoggerImpl.apiCalledLog(TAG, param.toString())
        PlatformHelperImpl.showInAppWebView(param, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }
    //endregion
}
