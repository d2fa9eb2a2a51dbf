/*
 * Opens a promotion URL in whichever external app handles a view intent instead of rendering it
 * here, then reports the promotion as closed. onCreateView sends the intent through the most
 * recently tracked activity and schedules the close on the main thread, while onCreateWebView only
 * supplies a standalone web view built from the init context.
 */
package com.galvivo.promotion.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.galvivo.HiveActivity
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.startActivityCatching
import com.galvivo.core.webview.HiveWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class PromotionViewExternalBrowser(
    activity: Activity,
    url: String,
) : PromotionView(activity, url) {

    override fun onCreateView(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        HiveActivity.recentActivity.startActivityCatching(intent)
        // Close shortly after handing the URL off to the external browser
        CoroutineScope(Dispatchers.Main).launch {
            // The half-second pause runs on the main dispatcher, so the close callback also fires
            // on the main thread.
            delay(500)
            // If no listener has been set by then, the close is silently skipped.
            buttonClickedListener?.onClose()
        }
    }

    override fun onCreateWebView() : HiveWebView {
        return HiveWebView(HiveCoreInitializer.initContext)
    }
}
