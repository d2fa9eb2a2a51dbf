/*
 * Passes each network Response to the attached callbacks on a background thread, by installing
 * itself as Network.observer when the object is first used.
 */
package com.galvivo.core

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CopyOnWriteArraySet

internal object NetworkObserver {

    private val observers = CopyOnWriteArraySet<(Response) -> Unit>()

    private val observerThread: HandlerThread by lazy {
        HandlerThread("networkObserverThread").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Runs on first access to this object, so nothing is forwarded until it is touched, for
     * example by attach.
     */
    init {
        Network.observer = { response ->
            notify(response)
        }
    }

    private fun notify(response: Response) {
        if (observers.isEmpty()) return
        // Requests with sendObserver set to false are never forwarded.
        if (!response.request.sendObserver) return

        Handler(observerThread.looper).post {
            runCatching {
                // Each callback is isolated: one that throws is logged and the rest still run.
                observers.forEach { observer ->
                    runCatching {
                        observer.invoke(response)
                    }.onFailure {
                        Logger.w("NetworkObserver observer invoke failed: $it")
                    }
                }
            }.onFailure {
                Logger.w("NetworkObserver notify failed: $it")
            }
        }
    }

    fun attach(observer: (Response) -> Unit): Boolean {
        return observers.add(observer)
    }

    fun detach(observer: (Response) -> Unit): Boolean {
        return observers.remove(observer)
    }
}
