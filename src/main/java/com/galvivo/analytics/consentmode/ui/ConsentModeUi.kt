/*
 * Presents a consent form full-screen inside a hosted activity and passes the user's choices to a
 * listener. show stores the listener and launches HiveUiActivity with this object as its lifecycle
 * callback. onCreate then inflates the layout, binds a list adapter whose click callbacks toggle
 * items in the shared ConsentModeUiModel, and wires the all, submit, privacy and close buttons.
 * Each toggle ends in refresh, which redraws the list and relabels the all button only while the
 * screen is showing. onDestroy clears isShowing and launchActivity, so later refresh calls do
 * nothing.
 */
package com.galvivo.analytics.consentmode.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvivo.analytics.consentmode.R
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeBinding
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel.Group
import com.galvivo.analytics.consentmode.ui.model.ConsentModeUiModel
import com.galvivo.analytics.consentmode.ui.model.OnConsentModeUiListener
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect
import com.galvivo.ui.view.HiveAnimationButton

internal class ConsentModeUi(private val parentActivity: Activity, internal val consentModeUiModel: ConsentModeUiModel) : OnActivityLifecycle() {
    private lateinit var binding: HiveConsentModeBinding
    /**
     * Set in onCreate and cleared in onDestroy; detail dialogs and refresh are skipped while it is
     * null.
     */
    private var launchActivity: Activity? = null
    private var itemAdapter: ConsentModeFormUi? = null
    /**
     * Blocks a second launch in show and stops refresh from touching views once the host is
     * destroyed.
     */
    private var isShowing: Boolean = false
    private var listener: OnConsentModeUiListener? = null
    /**
     * Written by show before the launch, so onCreate can read it to drop the close button and
     * onBackPressed can read it to ignore back.
     */
    private var isRequire: Boolean = false

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        launchActivity = activity
        isShowing = true

        binding = HiveConsentModeBinding.inflate(activity.layoutInflater)

        activity.setContentView(binding.root)
        Util.hideSystemUI(activity.window)

        binding.hiveConsentModeTitle.text = consentModeUiModel.title

        binding.hiveConsentModeRecyclerView.run {
            itemAdapter = ConsentModeFormUi(this@ConsentModeUi,
                object : ConsentModeFormUi.OnItemClickedListener {
                    override fun onCheck(position: Int) {
                        // The adapter position indexes formList directly, so rows must stay in
                        // formList order.
                        val item = consentModeUiModel.formList[position]
                        item.isChecked = !item.isChecked
                        // Toggling a group cascades to its sub-items: checking checks and enables
                        // them all, unchecking unchecks and disables them all.
                        if (item is Group) {
                            if (item.isChecked) {
                                item.checkSubItems()
                                item.enableSubItems()
                            } else {
                                item.uncheckSubItems()
                                item.disableSubItems()
                            }
                        }

                        // ad_user_data 특별 처리
                        if (item.id.lowercase() == "ad_user_data") {
                            handleAdUserDataDependencies(item)
                        }

                        refresh()
                    }

                    override fun onCheckSubItem(parentPosition: Int, subPosition: Int) {
                        // A parent that is not a Group returns early, with no toggle and no
                        // refresh.
                        val item = consentModeUiModel.formList[parentPosition] as? Group ?: return
                        val subItem = item.subItems[subPosition]
                        subItem.isChecked = !subItem.isChecked
                        refresh()
                    }

                    override fun onDetail(position: Int) {
                        val item = consentModeUiModel.formList[position]
                        // No dialog opens if the host activity is already gone.
                        launchActivity?.let {
                            ConsentModeFormDetailUi(it,
                                item.title,
                                item.description).show()
                        }
                    }

                    override fun onDetailSubItem(parentPosition: Int, subPosition: Int) {
                        val item = consentModeUiModel.formList[parentPosition] as? Group ?: return
                        val subItem = item.subItems[subPosition]
                        launchActivity?.let {
                            ConsentModeFormDetailUi(it,
                                subItem.title,
                                subItem.description).show()
                        }
                    }

                    /**
                     * ad_user_data 의존성 처리
                     */
                    private fun handleAdUserDataDependencies(adUserDataItem: ConsentFormUiModel) {
                        // ad_user_data 항목인지 확인 (id 기반)
                        if (adUserDataItem.id.lowercase() != "ad_user_data") {
                            return
                        }

                        // ad_user_data에 종속될 아이템 id 목록
                        val dependentPaths = setOf(
                            "ad_personalization",
                            "analytics_storage"
                        )

                        // 전체 formList에서 종속될 아이템을 id로 찾기
                        val dependentItems = consentModeUiModel.formList.filter { item ->
                            dependentPaths.contains(item.id.lowercase())
                        }

                        // For example, unchecking ad_user_data unchecks and disables
                        // ad_personalization and analytics_storage (ids compared in lowercase).
                        // Checking it again only re-enables them, so they stay unchecked until the
                        // user picks them.
                        if (!adUserDataItem.isChecked) {
                            // ad_user_data가 체크 해제되면 종속된 item들도 체크 해제 + 비활성화
                            dependentItems.forEach { item ->
                                item.uncheck()
                                item.disable()
                            }
                        } else {
                            // ad_user_data가 체크되면 종속된 item들을 활성화 (체크는 사용자가 직접)
                            dependentItems.forEach { item ->
                                item.enable()
                            }
                        }
                    }
                })
            adapter = itemAdapter

            // Changes to item contents never resize the list view itself; every update goes
            // through notifyDataSetChanged in refresh.
            setHasFixedSize(true)

            val layoutManager = LinearLayoutManager(activity)
            layoutManager.isAutoMeasureEnabled = false
            this.layoutManager = layoutManager
        }

        // This sub button acts as a select-all / cancel-all toggle; refresh sets its label and
        // colour to match.
        binding.hiveConsentModeSubButton.setTouchEffect(Color.argb(117, 255, 255, 255)) {
            LoggerImpl.d("[ConsentModeUi] Clicks All Button")
            onClickAll()
        }
        binding.hiveConsentModeMainButton.setTouchEffect {
            LoggerImpl.d("[ConsentModeUi] Submit Button")
            onSubmit()
        }
        binding.hiveConsentModePrivacyPolicy.setVisibleEffect(1.0f, 0.8f) {
            LoggerImpl.d("[ConsentModeUi] PrivacyPolicy Button")
            listener?.onPrivacyPolicy()
        }
        // This relies on show having set isRequire before the launch; when it is set, the user has
        // no close control and can leave only by submitting.
        if (isRequire) {
            binding.hiveConsentModeButtonClose.visibility = View.GONE
            binding.hiveConsentModeButtonClose.isEnabled = false
        } else {
            binding.hiveConsentModeButtonClose.setOnClickedListener(object :
                HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    onClose()
                }
            })
        }

        refresh()
    }

    /**
     * Always consumes the back press; in required mode back does nothing at all.
     */
    override fun onBackPressed(): Boolean {
        if (!isRequire)
            onClose()

        return true
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        LoggerImpl.d("[ConsentModeUi] onConfigurationChanged")

        // The activity is rebuilt instead of the layout being adjusted. The destroy caused by this
        // passes through onDestroy, where the isRecreated check decides whether onClose is
        // reported.
        activity.recreate()
    }

    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[ConsentModeUi] onDestroy")

        // A destroy that came neither from finish nor from a recreate is reported to the listener
        // as a close.
        if (!isCalledFinish() && !isRecreated()) {
            onClose()
        }

        isShowing = false
        launchActivity = null
    }

    fun finish() {
        launchActivity?.finish()
    }

    /**
     * If the screen is already showing, the stored listener is kept and the new one gets onClose
     * right away. isRequire is still overwritten in either case.
     */
    fun show(isRequire: Boolean = false, listener: OnConsentModeUiListener) {
        this.isRequire = isRequire
        if (!isShowing) {
            this.listener = listener
            val intent = Intent()
            intent.putExtra("hive_ui_activity_child_style", "ConsentMode")
            intent.putExtra("hive_ui_clear_background", true)

            // Passes this object to the launch so HiveUiActivity's lifecycle calls reach onCreate,
            // onBackPressed and onDestroy here.
            HiveUiActivity.launch(parentActivity, intent, this)
        } else {
            listener.onClose()
        }
    }

    private fun onClickAll() {
        // When everything is checked, all items are unchecked and disabled except ad_user_data,
        // which stays enabled so the user can re-check it and unlock its dependents. Otherwise
        // every item is checked and enabled.
        if (consentModeUiModel.isAllChecked()) {
            consentModeUiModel.uncheckAll()
            consentModeUiModel.disableAll()
            consentModeUiModel.formList.firstOrNull { it.id.lowercase() == "ad_user_data" }?.isEnabled = true
        } else {
            consentModeUiModel.checkAll()
            consentModeUiModel.enableAll()
        }

        refresh()
    }

    private fun onSubmit() {
        // Hands over the shared model as edited; closing the screen is left to the listener, for
        // example through finish.
        listener?.onSubmit(consentModeUiModel)
    }

    private fun onClose() {
        listener?.onClose()
    }

    /**
     * Adapter clicks can arrive before onCreate finishes or after onDestroy, so both guards are
     * needed before any view is touched.
     */
    private fun refresh() {
        if (!isShowing)
            return

        val activity = launchActivity ?: return

        // Posted to the UI thread so callers on other threads can still update the adapter and
        // button.
        activity.runOnUiThread {
            itemAdapter?.notifyDataSetChanged()
            // The button's label and colour come from a theme attribute resolved against the host
            // activity, so they follow the style set for that activity.
            if (consentModeUiModel.isAllChecked()) {
                binding.hiveConsentModeSubButton.text = Resource.getString("hive_consent_mode_text_cancel_all")
                binding.hiveConsentModeSubButton.setTextColor(ContextCompat.getColor(activity, TypedValue().apply {
                    activity.theme.resolveAttribute(R.attr.hiveConsentModeCancelAllTextColor, this, true)
                }.resourceId))
            } else {    // Not all checked
                binding.hiveConsentModeSubButton.text = Resource.getString("hive_consent_mode_text_click_all")
                binding.hiveConsentModeSubButton.setTextColor(ContextCompat.getColor(activity, TypedValue().apply {
                    activity.theme.resolveAttribute(com.galvivo.ui.R.attr.commonWhite, this, true)
                }.resourceId))
            }
        }
    }
}
