/*
 * Full-screen detail page that shows one consent item's title and HTML description, with a back
 * button that closes it. show() passes this object to HiveUiActivity.launch as the lifecycle
 * callbacks, and onCreate then inflates the layout into the launched activity.
 */
package com.galvivo.analytics.consentmode.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormDetailBinding
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.view.HiveAnimationButton

internal class ConsentModeFormDetailUi(
    private val parentActivity: Activity,
    private val title: String,
    private val description: String
) : OnActivityLifecycle() {

    /**
     * Assigned in onCreate; reading it before the activity is created throws.
     */
    private lateinit var binding: HiveConsentModeFormDetailBinding

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        LoggerImpl.d("[ConsentModeFormDetailUi] onConfigurationChanged")
        // On any configuration change the whole activity is recreated, rather than the current
        // views being adjusted.
        activity.recreate()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        binding = HiveConsentModeFormDetailBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)

        Util.hideSystemUI(activity.window)
        // Back button closes the detail screen
        binding.hiveConsentModeButtonBack.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                activity.finish()
            }
        })

        binding.hiveConsentModeFormDetailTitle.text = title
        // The movement method makes links in the HTML description respond to taps. Html.fromHtml
        // turns the markup into styled text.
        binding.hiveConsentModeFormDetailContents.movementMethod = LinkMovementMethod.getInstance()
        binding.hiveConsentModeFormDetailContents.text = Html.fromHtml(description)
    }

    fun show() {
        val intent = Intent()
        intent.putExtra("hive_ui_activity_child_style", "ConsentMode")
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(parentActivity, intent, this)
    }
}
