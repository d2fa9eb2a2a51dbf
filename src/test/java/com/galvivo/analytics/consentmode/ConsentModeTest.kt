/*
 * Robolectric tests of the consent mode flow. Each test starts consent mode from a plain parent
 * activity, creates the screen from the intent that was started, and taps its buttons. It then
 * checks what the listener heard and what ConsentModeProperty stored. The listener records each
 * dismissal as its result and a map of form id to granted, in call order. The tests cover showing
 * only when answers are needed, the retention period, accept or cancel all with a registered
 * provider, and the detail page.
 */
package com.galvivo.analytics.consentmode

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import com.galvivo.Analytics
import com.galvivo.ResultAPI
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConsentModeTest {
    private lateinit var parent: Activity
    private val heard = mutableListOf<Pair<ResultAPI, Map<String, Boolean>>>()
    private val listener = object : Analytics.ConsentModeListener {
        override fun onConsentModeDismissed(result: ResultAPI, statusList: List<Analytics.ConsentMode.ConsentStatus>) {
            heard += result to statusList.associate { it.id to it.isGranted }
        }
    }

    @Before
    fun start() {
        // Runs the initializers registered with androidx.startup before any activity is built.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        parent = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun form(id: String, title: String, vararg subForms: Analytics.ConsentMode.ConsentForm) =
        Analytics.ConsentMode.ConsentForm(id).apply {
            setRetentionPeriod(14)
            this.title = title
            content = "$title: see (https://127.0.0.1/policy)"
            if (subForms.isNotEmpty()) this.subForms = subForms.toMutableList()
        }

    /** Two forms, the second with one sub-form per provider named. */
    private fun data(vararg providers: String) = Analytics.ConsentMode.Builder().setTitle("Data use").setCompanyName("Talroro")
        .setAdUserData(form("ad_user_data", "Ad user data"))
        .setAdPersonalization(form("ad_personalization", "Ad personalization", *providers.map { form(it, it) }.toTypedArray()))
        .build()

    /**
     * Advances the main looper's clock by 100 ms, so posted work and tasks delayed up to 100 ms
     * have run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The screen HiveUiActivity was asked to start, or null. */
    @Suppress("UNCHECKED_CAST")
    private fun opened(): Activity? {
        idle()
        // The shadow application hands each started intent out once, so repeated calls never see
        // the same screen twice.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        // The class is taken from the intent, so whichever activity the code started is the one
        // created.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun Activity.row(position: Int): View =
        findViewById<RecyclerView>(R.id.hive_consent_mode_recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Every stored status as id to granted; the !! fails the test if nothing was saved.
     */
    private fun stored() = ConsentModeProperty.loadConsentStatus()!!.associate { it.id to it.isGranted }

    @Test
    fun showsWhenRequiredStoresAndReportsTheChoicesAndAsksAgainForANewSubForm() {
        ConsentMode.showConsentModeIfRequire(parent, false, data("google", "adjust"), listener)
        val screen = opened()!!
        screen.click(R.id.hive_consent_mode_sub_button) // accept all
        // Row 1 is ad_personalization, whose nested list holds one row per provider in the order
        // given, so position 1 is adjust.
        screen.row(1).findViewById<RecyclerView>(R.id.hive_consent_mode_form_group_recyclerview)
            .findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.hive_consent_mode_form_group_item_btn_check)
            .performClick() // adjust off
        idle()
        screen.click(R.id.hive_consent_mode_main_button)

        val answers = mapOf("ad_user_data" to true, "ad_personalization" to true, "google" to true, "adjust" to false)
        assertTrue(heard[0].first.isSuccess)
        assertEquals(answers, heard[0].second)
        // Only the test's ids are compared, because the store may also hold others.
        assertEquals(answers, stored().filterKeys { it in answers })
        assertTrue(screen.isFinishing)

        // Same forms with every answer stored: no screen opens, and the listener hears the stored
        // answers straight away.
        ConsentMode.showConsentModeIfRequire(parent, false, data("google", "adjust"), listener)
        assertNull("answered: no screen", opened())
        assertEquals(answers, heard[1].second)

        // Adding singular brings a sub-form with no stored answer.
        ConsentMode.showConsentModeIfRequire(parent, false, data("google", "adjust", "singular"), listener)
        assertNotNull("a sub-form never answered asks again", opened())
    }

    @Test
    fun answersRunOutAfterTheirRetentionPeriod() {
        // A fresh status has no consent, so it shows; consent(14) hides it, while consent(0)
        // leaves a retention period that has already run out.
        val status = Analytics.ConsentMode.ConsentStatus("ad_user_data")
        assertTrue(status.shouldShow())
        status.consent(14)
        assertFalse(status.shouldShow())
        status.consent(0)
        assertTrue(status.shouldShow())
    }

    @Test
    fun cancelAllStoresEveryConsentOffWithTheRegisteredProvidersSubForm() {
        // The data passed below is null, so the test expects the adjust sub-form to come from this
        // registered provider.
        HiveModuleManager.discover(object : ProviderAdjust {
            override fun getVersionInfo(): Map<String, String?> = emptyMap()
        })
        ConsentMode.showConsentMode(parent, null, listener)
        val screen = opened()!!
        // The sub button toggles: one tap turns all consents on and relabels it Cancel all, and a
        // second tap turns them all off.
        assertEquals("Accept all", screen.findViewById<TextView>(R.id.hive_consent_mode_sub_button).text)
        screen.click(R.id.hive_consent_mode_sub_button)
        assertEquals("Cancel all", screen.findViewById<TextView>(R.id.hive_consent_mode_sub_button).text)
        screen.click(R.id.hive_consent_mode_sub_button)
        screen.click(R.id.hive_consent_mode_main_button)

        val answers = mapOf("ad_user_data" to false, "ad_personalization" to false, "adjust" to false)
        assertEquals(answers, heard[0].second)
        assertEquals(answers, stored().filterKeys { it in answers })
    }

    @Test
    fun detailPageOpensAndCloses() {
        ConsentMode.showConsentMode(parent, data("google"), listener)
        val screen = opened()!!
        // Row 0's meatball button opens the ad_user_data detail as a second started activity.
        screen.row(0).findViewById<View>(R.id.hive_consent_mode_form_data_usage_btn_meatball).performClick()
        val detail = opened()!!
        assertEquals("Ad user data", detail.findViewById<TextView>(R.id.hive_consent_mode_form_detail_title).text.toString())
        detail.click(R.id.hive_consent_mode_button_back)
        // Back finishes only the detail page, leaving the consent screen beneath it open.
        assertTrue(detail.isFinishing)
        assertFalse(screen.isFinishing)
    }
}
