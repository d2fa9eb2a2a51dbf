/*
 * Wraps one ProtocolRequest and sends it synchronously. innerRequest refreshes a nearly expired
 * OAuth token, builds the core request, sends it through mirrorUrl and retryNetwork, resends once
 * after a 401 with a refreshed token, and then passes the final response to the request's
 * toResponse. mirrorUrl returns early when no network is connected and can switch the retry target
 * to a mirror URL from UrlManager. retryNetwork races the original send against a retry on two
 * HandlerThreads and waits for both before it picks a result. The setters forward to the wrapped
 * request and return this Protocol, so calls can be chained.
 */
package com.galvivo.protocol

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.widget.Toast
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Network
import com.galvivo.core.OauthToken
import com.galvivo.core.Platform
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import java.util.concurrent.atomic.AtomicBoolean

class Protocol<T : ProtocolRequest>(createT: () -> T) {

    companion object {
        /**
         * Builds T by reflection through its no-argument constructor when the Protocol is
         * constructed, so a T without an accessible no-argument constructor throws at that point.
         */
        inline operator fun <reified T : ProtocolRequest> invoke() = Protocol { T::class.java.getDeclaredConstructor().newInstance() }
    }

    /**
     * Copied from Configuration when the Protocol is created; when false, retryNetwork sends a
     * single request and starts no threads.
     */
    var retryNetwork = Configuration.retryNetwork

    /**
     * Oauth-Token 만료 전에 고객이 서버에 요청을 보내는 경우라도,
     * 클라이언트가 Token 재발급을 담당할 수 있게 만듬
     */
    var autoRefreshOauthToken = true

    /**
     * Created once and reused, so every request() call on this Protocol sends the same mutated
     * object and returns it.
     */
    private var protocolRequest = createT()

    private fun innerRequest(): T {
        // Passes a margin of 60, so a token with 60 or less remaining (in OauthToken.isExpire's
        // units) is refreshed before the request is built.
        if (autoRefreshOauthToken && protocolRequest.isExpireOauthToken(60)) {
            protocolRequest.refreshOauthToken()
        }

        // toCoreRequest runs after the refresh above so that the new access-token header is sent,
        // and the 401 check sees the response from the first send.
        protocolRequest.toResponse(refreshOauthTokenAndRequest(mirrorUrl(protocolRequest.toCoreRequest())))
        return protocolRequest
    }

    private fun mirrorUrl(coreRequest: Request): Response {
        // Returns a NotConnected response without sending anything.
        if (Platform.readNetworkType() == "notConnected") {
            val response = Response(
                result = Result(Result.Code.NotConnected, "Network not connected."),
                request = coreRequest
            )
            Logger.protocolLog("[HiveProtocol] Network not connected. $response", Logger.LogType.Warning)
            return response
        }

        // In direct mode the mirror request becomes the retry target of the first send; it stays
        // null when UrlManager has no mirror for this URL.
        val mirrorRequest: Request? = if (Configuration.isMirrorUrlDirect) {
            UrlManager.getMirrorUrl(coreRequest.url)?.let {
                coreRequest.copyMirrorInstance(it)
            }
        } else {
            null
        }

        val originResponse = retryNetwork(coreRequest, retryRequest = mirrorRequest)
        // If a mirror was already used as the retry target, the response is returned as it is, so
        // the mirror is never tried twice.
        if (originResponse.isSuccess || mirrorRequest != null) {
            return originResponse
        }

        /**
         * Mirror Url 재시도
         * 요청당 1번만 실행
         */
        UrlManager.getMirrorUrl(coreRequest.url)?.let { newMirrorUrl ->
            val newMirrorRequest = coreRequest.copyMirrorInstance(newMirrorUrl)
            Logger.protocolLog("\n[HiveProtocol] Mirror Url: $newMirrorUrl", Logger.LogType.Warning)

            if (Logger.logEnable) {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        HiveCoreInitializer.initContext,
                        "[HIVEProtocol] Mirror Url: $newMirrorUrl",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // The original URL is sent again first, and the mirror serves only as the retry
            // target.
            return retryNetwork(coreRequest, retryRequest = newMirrorRequest)
        }

        // Reached when no mirror exists; the failed original response is returned.
        return originResponse
    }

    private fun refreshOauthTokenAndRequest(coreResponse: Response): Response {
        /**
         * 서버에 요청 후 AccessToken 을 재발급 하도록 응답을 받았을 경우 처리
         */
        if (autoRefreshOauthToken && coreResponse.httpStatusCode == 401) {
            // Cleared before the refresh, so a second 401 is returned instead of refreshed again;
            // the flag stays false, which also turns off the pre-send refresh in later request()
            // calls on this Protocol.
            autoRefreshOauthToken = false
            if (protocolRequest.refreshOauthToken()) {
                Logger.protocolLog("[HiveProtocol] Refresh OAuth-Token and 2nd Request.", Logger.LogType.Debug)
                return mirrorUrl(protocolRequest.toCoreRequest())
            }
        }
        return coreResponse
    }

    /**
     * Each thread keeps a lazily created Handler and the response that its runnable writes; the
     * caller reads that response only after join.
     */
    private inner class RetryHandlerThread(name: String) : HandlerThread(name) {

        private var mHandler: Handler? = null

        // Named apart from HandlerThread's own (hidden) getThreadHandler on the JVM.
        val threadHandler: Handler
            @JvmName("retryThreadHandler") get() {
                // looper blocks until the started thread has prepared it, so this getter must run
                // after start().
                return mHandler ?: Handler(looper).apply {
                    mHandler = this
                }
            }

        /**
         * Written on this thread and read by the caller after join, which makes the write visible.
         */
        var response: Response? = null
    }

    /**
     * Races two threads. A (originThread) sends the original request. B (retryThread) sends the
     * retry, either at once when A fails or after 5000 ms if A is still running. The flag lets B
     * send only once.
     */
    private fun retryNetwork(coreRequest: Request, retryRequest: Request? = null): Response {
        if (retryNetwork) {
            // Used only in thread names and log messages.
            val id = hashCode()

            val originThread = RetryHandlerThread("httpRetryThread_$id-A").apply {
                isDaemon = true
            }

            val retryThread = RetryHandlerThread("httpRetryThread_$id-B").apply {
                isDaemon = true
            }

            runCatching {
                originThread.start()
                retryThread.start()

                val originHandler = originThread.threadHandler
                val retryHandler = retryThread.threadHandler

                // True means the retry has not been sent yet; getAndSet(false) lets only the first
                // of the two retry posts send.
                val flag = AtomicBoolean(true)

                val retryRunnable = Runnable {
                    /**
                     * 실패 후 재요청과 지연 요청 중 먼저 실행된 쪽만 요청
                     */
                    if (flag.getAndSet(false)) {
                        // Sends the mirror request when one is given and otherwise resends the
                        // original request.
                        retryThread.response = Network.sync(retryRequest ?: coreRequest)

                        /**
                         * 두 스레드 모두 종료
                         */
                        originThread.quit()
                        // Quitting A does not stop a send already running on A; that runnable
                        // finishes and stores its response first.
                        retryThread.quit()
                    }
                }

                // Example: if A fails at 2000 ms, B sends at once and the post at 5000 ms finds
                // the flag false; if A takes 8000 ms, B sends at 5000 ms and A's later failure
                // posts a runnable that does nothing.
                var post = originHandler.post(Runnable {
                    val response = Network.sync(coreRequest)
                    if (response.isSuccess) {
                        // Quitting B's looper drops the pending delayed retry.
                        retryThread.quit()
                    } else {
                        retryHandler.post(retryRunnable)
                    }
                    originThread.response = response
                    originThread.quit()
                })
                if (!post) {
                    Logger.protocolLog("[HiveProtocol] retryNetwork $id-A handler post failed.", Logger.LogType.Warning)
                }
                // Starts the retry after 5000 ms even while A is still waiting on the network.
                post = retryHandler.postDelayed(retryRunnable, 5000)
                if (!post) {
                    Logger.protocolLog("[HiveProtocol] retryNetwork $id-B handler postDelayed failed.", Logger.LogType.Warning)
                }
                /**
                 * 두 스레드가 끝날 때까지 대기
                 */
                originThread.runCatching { join() }
                // Blocks the caller until both threads end; when A succeeds, B's looper is already
                // quit, so this returns once A's request finishes.
                retryThread.runCatching { join() }
            }.onFailure {
                Logger.protocolLog("[HiveProtocol] retryNetwork $id Exception: $it", Logger.LogType.Warning)
            }

            // Runs after the joins, and also after an exception inside the block above.
            originThread.runCatching { interrupt() }
            retryThread.runCatching { interrupt() }

            // A's success wins; otherwise B's result wins over A's. If neither thread produced a
            // response, the call returns Failed.
            return originThread.response?.takeIf { it.isSuccess } ?: retryThread.response ?: originThread.response ?: Response(result = Result(Result.Code.Failed), request = coreRequest)
        } else {
            // Sends once with no racing thread; in mirror-direct mode only the mirror is
            // contacted.
            return Network.sync(retryRequest ?: coreRequest)
        }
    }

    /**
     * Returns the wrapped request itself, with any response data written by toResponse.
     */
    fun getProtocol() = protocolRequest

    fun hasParam(key: HiveKeys) = protocolRequest.hasParam(key)

    fun hasParam(name: String) = protocolRequest.hasParam(name)

    fun isNull(key: HiveKeys) = protocolRequest.isNull(key)

    fun isNull(name: String) = protocolRequest.isNull(name)

    /**
     * 동기 요청이므로 백그라운드 스레드에서 호출
     */
    fun request() = innerRequest()

    /**
     * Runs innerRequest on a new daemon thread and calls the callback on that thread, not on the
     * main thread; the looper quits after the callback returns.
     */
    fun request(callback: (T) -> Unit) {
        HandlerThread("ProtocolRequestThread_${hashCode()}").apply {
            isDaemon = true
            start()
            Handler(looper).post {
                callback(innerRequest())
                quit()
            }
        }
    }

    /**
     * Changes the shared request, so values persist across later request() calls on this Protocol.
     */
    fun setHeader(key: HiveKeys, value: String) = apply {
        protocolRequest.setHeader(key, value)
    }

    fun setHeader(name: String, value: String) = apply {
        protocolRequest.setHeader(name, value)
    }

    fun setOauthToken(token: OauthToken) = apply {
        protocolRequest.setOauthToken(token)
    }

    fun setParam(key: HiveKeys, value: Any?) = apply {
        protocolRequest.setParam(key, value)
    }

    fun setParam(name: String, value: Any?) = apply {
        protocolRequest.setParam(name, value)
    }

    override fun toString(): String {
        return protocolRequest.toString()
    }
}
