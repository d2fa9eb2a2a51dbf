/*
 * Builds and shows a consent dialog for ad and analytics data, then reports one status per consent
 * form to a listener. The consent model comes from one of two places: the caller, after its text
 * is turned into HTML, or string resources assembled by resBasedConsentMode. Saved statuses from
 * ConsentModeProperty are then copied onto forms with matching ids. showConsentModeIfRequire may
 * return early with statuses taken from IAB TCF values in the default shared preferences, or skip
 * the UI when no status needs showing. showConsentMode always opens ConsentModeServiceFlow, and
 * statuses from the UI are saved only on a successful result.
 */
package com.galvivo.analytics.consentmode

import android.app.Activity
import androidx.preference.PreferenceManager
import com.galvivo.Analytics
import com.galvivo.ResultAPI
import com.galvivo.analytics.consentmode.serviceflow.ConsentModeServiceFlow
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Product
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.module.interfaces.analytics.ProviderAirbridge
import com.galvivo.module.interfaces.analytics.ProviderAppsFlyer
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import com.galvivo.module.interfaces.analytics.ProviderSingular
import com.galvivo.ui.Resource

/**
 * Singleton implementing the module's consent interface; the only mutable state it holds is
 * defaultPrivacyPolicyUrl, while saved consent lives in ConsentModeProperty.
 */
object ConsentMode : com.galvivo.module.interfaces.analytics.ConsentMode {
    /**
     * Privacy policy link used by resBasedConsentMode when Configuration.companyIndex is neither 1
     * nor 2; until a caller sets it, that model carries an empty link.
     */
    override var defaultPrivacyPolicyUrl: String = ""

    override fun getVersionInfo(): MutableMap<String, String> {
        // A new map is built on each call, so a caller may change the returned map without
        // affecting later calls.
        val result = hashMapOf<String, String>()
        result[ModuleCheckName.hive_Analytics_Consent_Mode] = "26.3.2"
        return result
    }

    private fun convertHtmlStyleString(
        localCompanyName: String,
        origin: String
    ): String {
        // Captures an http or https URL written inside parentheses, ending at the first closing
        // parenthesis.
        val linkRegex = """\((https?://[^)]+)\)""".toRegex()
        // Works line by line: a parenthesized URL "(U)" becomes "(<a href="U">U</a>)", and the
        // lines are joined with <br>. The placeholder replace that follows is a literal text
        // match, not a regex, so its square brackets are matched as characters, and it is
        // case-sensitive.
        return origin.reader().readLines()
            .map { line ->
                linkRegex.replace(line) { matchResult ->
                    val url = matchResult.groupValues[1]
                    "(<a href=\"$url\">$url</a>)"
                }
            }.joinToString(separator = "<br>")
            .replace("""[companyName]""", localCompanyName, false)
    }

    private fun convertHtmlStyleConsentForm(
        localCompanyName: String,
        consentForm: Analytics.ConsentMode.ConsentForm
    ): Analytics.ConsentMode.ConsentForm {
        // Title and content are rewritten in place, and the same form instance is returned, so a
        // form from a caller-supplied model is changed as well.
        consentForm.title = convertHtmlStyleString(
            localCompanyName,
            consentForm.title
        )
        consentForm.content = convertHtmlStyleString(
            localCompanyName,
            consentForm.content
        )

        // Recurses into sub-forms to any depth; a null list stays null, and the mapped list holds
        // the same mutated instances.
        consentForm.subForms = consentForm.subForms?.map { convertHtmlStyleConsentForm(localCompanyName, it) }?.toMutableList()
        return consentForm
    }

    private fun convertHtmlStyleConsentMode(
        consentMode: Analytics.ConsentMode
    ): Analytics.ConsentMode {
        // The company name is kept as given and only used for placeholder substitution; the
        // privacy policy is passed through without conversion.
        val localCompanyName = consentMode.companyName
        // Only non-null forms are set on the new builder, so a form the caller left out stays
        // absent and is skipped by every later step.
        return Analytics.ConsentMode.Builder()
            .setTitle(convertHtmlStyleString(localCompanyName, consentMode.title))
            .setCompanyName(localCompanyName).setPrivacyPolicy(consentMode.privacyPolicy)
            .also { builder ->
                consentMode.adUserData?.let {
                    builder.setAdUserData(convertHtmlStyleConsentForm(localCompanyName, it))
                }
                consentMode.adPersonalization?.let {
                    builder.setAdPersonalization(
                        convertHtmlStyleConsentForm(
                            localCompanyName,
                            it
                        )
                    )
                }
                consentMode.analyticsStorage?.let {
                    builder.setAnalyticsStorage(
                        convertHtmlStyleConsentForm(
                            localCompanyName,
                            it
                        )
                    )
                }
            }
            .build()
    }

    private fun resBasedConsentMode() : Analytics.ConsentMode {
        // A null or blank configured name falls back by companyIndex: 2 and 1 select fixed names,
        // and any other index uses the application name.
        val companyName = Configuration.companyName.let { name->
            if(name.isNullOrBlank()) {
                when (Configuration.companyIndex) {
                    2 -> "Sample Corp Group"
                    1 -> "Sample Corp"
                    else -> Product.applicationName
                }
            } else name
        }
        // All texts go through resString, so resource strings get the same link and placeholder
        // conversion as caller-supplied models.
        val consentMode = Analytics.ConsentMode.Builder()
            .setTitle(
                resString(
                    companyName,
                    "hive_consent_mode_text_title"
                )
            )
            .setCompanyName(companyName)
            .setPrivacyPolicy(
                when (Configuration.companyIndex) {
                    2 -> "https://terms.policy-site.example/terms/policy/view/M25/T74"
                    1 -> "https://terms.policy-site.example/terms/policy/view/M121/T75"
                    else -> defaultPrivacyPolicyUrl
                }
            )
            .setAdUserData(
                Analytics.ConsentMode.ConsentForm("ad_user_data").apply {
                    // Every form built here gets setRetentionPeriod(14), the same value
                    // readCmpSettings passes to consent for its statuses.
                    setRetentionPeriod(14)
                    title = resString(companyName, "hive_consent_mode_text_ad_user_data_title")
                    content =
                        resString(companyName, "hive_consent_mode_text_ad_user_data_content")
                }
            ).setAdPersonalization(
                Analytics.ConsentMode.ConsentForm("ad_personalization").apply {
                    setRetentionPeriod(14)
                    title =
                        resString(companyName, "hive_consent_mode_text_ad_personalization_title")
                    content =
                        resString(companyName, "hive_consent_mode_text_ad_personalization_content")
                    // A sub-form is appended only when HiveModuleManager returns an instance of
                    // that provider interface. The list is created on the first match, so with no
                    // matching providers subForms keeps whatever value the form started with.
                    if(HiveModuleManager.getHiveModule(ProviderFirebase::class.java.name) is ProviderFirebase) {
                        this.subForms = this.subForms ?: mutableListOf()
                        this.subForms?.add(
                            Analytics.ConsentMode.ConsentForm("google").apply {
                                setRetentionPeriod(14)
                                title = "Google Firebase"
                                content = resString(companyName, "hive_consent_mode_text_ad_personalization_content_google")
                            }
                        )
                    }
                    if(HiveModuleManager.getHiveModule(ProviderAppsFlyer::class.java.name) is ProviderAppsFlyer) {
                        this.subForms = this.subForms ?: mutableListOf()
                        this.subForms?.add(
                            Analytics.ConsentMode.ConsentForm("appsflyer").apply {
                                setRetentionPeriod(14)
                                title = "Appsflyer"
                                content = resString(companyName, "hive_consent_mode_text_ad_personalization_content_appsflyer")
                            }
                        )
                    }
                    if(HiveModuleManager.getHiveModule(ProviderAdjust::class.java.name) is ProviderAdjust) {
                        this.subForms = this.subForms ?: mutableListOf()
                        this.subForms?.add(
                            Analytics.ConsentMode.ConsentForm("adjust").apply {
                                setRetentionPeriod(14)
                                title = "Adjust"
                                content = resString(companyName, "hive_consent_mode_text_ad_personalization_content_adjust")
                            }
                        )
                    }
                    if(HiveModuleManager.getHiveModule(ProviderSingular::class.java.name) is ProviderSingular) {
                        this.subForms = this.subForms ?: mutableListOf()
                        this.subForms?.add(
                            Analytics.ConsentMode.ConsentForm("singular").apply {
                                setRetentionPeriod(14)
                                title = "Singular"
                                content = resString(companyName, "hive_consent_mode_text_ad_personalization_content_singular")
                            }
                        )
                    }
                    if(HiveModuleManager.getHiveModule(ProviderAirbridge::class.java.name) is ProviderAirbridge) {
                        this.subForms = this.subForms ?: mutableListOf()
                        this.subForms?.add(
                            Analytics.ConsentMode.ConsentForm("airbridge").apply {
                                setRetentionPeriod(14)
                                title = "Airbridge"
                                content = resString(companyName, "hive_consent_mode_text_ad_personalization_content_airbridge")
                            }
                        )
                    }
                }
            ).also { builder ->
                if(HiveModuleManager.getHiveModule(ProviderFirebase::class.java.name) is ProviderFirebase) {
                    // analytics_storage is offered only when the ProviderFirebase module is
                    // present; otherwise the model has no analyticsStorage, and shouldShowUI and
                    // the status list ignore it.
                    builder.setAnalyticsStorage(
                        Analytics.ConsentMode.ConsentForm("analytics_storage").apply {
                            setRetentionPeriod(14)
                            title = resString(companyName, "hive_consent_mode_text_analytics_storage_title")
                            content = resString(companyName, "hive_consent_mode_text_analytics_storage_content")
                        }
                    )
                }
            }.build()
        return consentMode
    }


    private fun resString(companyName: String, name: String): String {
        // A missing resource becomes an empty string, which passes through the conversion
        // unchanged.
        val text = Resource.getString(name) ?: ""
        return convertHtmlStyleString(companyName, text)
    }

    override fun showConsentModeIfRequire(
        activity: Activity,
        checkCmp: Boolean,
        consentMode: Analytics.ConsentMode?,
        listener: Analytics.ConsentModeListener
    ) {
        LoggerImpl.d("[ConsentMode] showConsentModeIfRequire")
        // With checkCmp set, usable TCF data ends the call at once. The listener gets the derived
        // statuses, nothing is saved and no UI shows. A null from readCmpSettings falls through to
        // the normal flow.
        if(checkCmp) {
            readCmpSettings()?.let {
                val statusList = mutableListOf<Analytics.ConsentMode.ConsentStatus>()
                statusList.addAll(it)
                listener.onConsentModeDismissed(ResultAPI(), statusList)
                return
            }
        }

        // A caller model is converted, which also mutates its forms; otherwise a model is built
        // from resources.
        val localConsentMode = if(consentMode != null) {
            convertHtmlStyleConsentMode(consentMode)
        } else {
            resBasedConsentMode()
        }
        LoggerImpl.d("[ConsentMode] localConsentMode: \n${localConsentMode}")

        // Saved statuses must be applied before shouldShowUI, since that check reads the statuses
        // now on the forms; with no saved list, the forms keep their own statuses.
        ConsentModeProperty.loadConsentStatus()?.let {
            updateConsentStatus(localConsentMode, it)
        }

        if(shouldShowUI(localConsentMode)) {
            LoggerImpl.d("[ConsentMode] showConsentModeIfRequire Local Data: \n${localConsentMode}")

            // The wrapping listener logs the returned statuses and persists them before
            // forwarding, so the next call can restore them through loadConsentStatus.
            ConsentModeServiceFlow(activity, localConsentMode).show(true, object : Analytics.ConsentModeListener {
                override fun onConsentModeDismissed(
                    result: ResultAPI,
                    statusList: MutableList<Analytics.ConsentMode.ConsentStatus>
                ) {
                    var strListString = "statusList: "
                    statusList.forEach {
                        strListString += "\n$it"
                    }
                    LoggerImpl.d("[ConsentMode] showConsentModeIfRequire onConsentModeDismissed($result): \n$strListString")
                    // Only a successful result is written, but the caller is notified either way.
                    if(result.isSuccess) ConsentModeProperty.writeConsentStatus(statusList)
                    listener.onConsentModeDismissed(result, statusList)
                }
            })
        } else {
            // With no UI needed, current statuses are reported in this order: adUserData,
            // adPersonalization, its sub-forms, then analyticsStorage. This matches the order
            // readCmpSettings uses, and absent forms are skipped.
            val statusList = mutableListOf<Analytics.ConsentMode.ConsentStatus>()
            localConsentMode.adUserData?.let {
                statusList.add(it.consentStatus)
            }
            localConsentMode.adPersonalization?.let { form ->
                statusList.add(form.consentStatus)
                form.subForms?.let {
                    it.forEach { subForm ->
                        statusList.add(subForm.consentStatus)
                    }
                }
            }
            localConsentMode.analyticsStorage?.let {
                statusList.add(it.consentStatus)
            }
            listener.onConsentModeDismissed(ResultAPI(), statusList)
        }
    }

    /**
     * Prepares the model the same way as showConsentModeIfRequire, but with no TCF check and no
     * shouldShowUI, so the flow always opens, with false passed where the other method passes
     * true.
     */
    override fun showConsentMode(
        activity: Activity,
        consentMode: Analytics.ConsentMode?,
        listener: Analytics.ConsentModeListener
    ) {
        LoggerImpl.d("[ConsentMode] showConsentMode")
        val localConsentMode = if(consentMode != null) {
            convertHtmlStyleConsentMode(consentMode)
        } else {
            resBasedConsentMode()
        }
        LoggerImpl.d("[ConsentMode] localConsentMode: \n${localConsentMode}")

        ConsentModeProperty.loadConsentStatus()?.let {
            updateConsentStatus(localConsentMode, it)
        }

        LoggerImpl.d("[ConsentMode] showConsentMode Local Data: \n${localConsentMode}")

        // Same persist-then-forward wrapper as in showConsentModeIfRequire.
        ConsentModeServiceFlow(activity, localConsentMode).show(false, object : Analytics.ConsentModeListener {
            override fun onConsentModeDismissed(
                result: ResultAPI,
                statusList: MutableList<Analytics.ConsentMode.ConsentStatus>
            ) {
                var strListString = "statusList: "
                statusList.forEach {
                    strListString += "\n$it"
                }
                LoggerImpl.d("[ConsentMode] showConsentMode onConsentModeDismissed($result): \n$strListString")
                if(result.isSuccess) ConsentModeProperty.writeConsentStatus(statusList)
                listener.onConsentModeDismissed(result, statusList)
            }
        })
    }

    /**
     * Matches saved statuses to forms by id, taking the first match; a form with no match keeps
     * its status. Only the three top-level forms and adPersonalization's sub-forms are checked, so
     * sub-forms of the other two forms are never updated.
     */
    private fun updateConsentStatus(
        consentModeData: Analytics.ConsentMode,
        consentStatusList: List<Analytics.ConsentMode.ConsentStatus>
    ) {
        consentModeData.adUserData?.let {
            val status = consentStatusList.find { status -> status.id == it.id }
            if(status != null) it.consentStatus = status
        }
        consentModeData.adPersonalization?.let {
            val status = consentStatusList.find { status -> status.id == it.id }
            if(status != null) it.consentStatus = status
            it.subForms?.forEach { form ->
                val formStatus = consentStatusList.find { status -> status.id == form.id }
                if(formStatus != null)  form.consentStatus = formStatus
            }
        }
        consentModeData.analyticsStorage?.let {
            val status = consentStatusList.find { status -> status.id == it.id }
            if(status != null) it.consentStatus = status
        }
    }

    /**
     * True if any top-level form or any adPersonalization sub-form reports shouldShow(). Missing
     * forms count as false, so a model with no forms never opens the UI.
     */
    private fun shouldShowUI(consentModeData: Analytics.ConsentMode) : Boolean {
         val adUserData = consentModeData.adUserData?.consentStatus?.shouldShow() ?: false
         val adPersonalization = consentModeData.adPersonalization?.consentStatus?.shouldShow() ?: false
         val analyticsStorage = consentModeData.analyticsStorage?.consentStatus?.shouldShow() ?: false
         val subForms = consentModeData.adPersonalization?.subForms?.any { it.consentStatus.shouldShow() } ?: false
         return adUserData || adPersonalization || analyticsStorage || subForms
    }

    /*
    Reads the IAB TCF consent strings stored by a CMP SDK.
     */
    private fun readCmpSettings() : List<Analytics.ConsentMode.ConsentStatus>? {
        // Reads every entry of the default shared preferences from the core init context.
        val cmpSharedPrefs = PreferenceManager.getDefaultSharedPreferences(HiveCoreInitializer.initContext).all
        // The cast throws for a missing key or a non-string value, and runCatching turns either
        // into null, which leads to the "TCF data is null" branch.
        val purposeConsents = runCatching { cmpSharedPrefs["IABTCF_PurposeConsents"] as String }.getOrNull()
        val vendorConsents = runCatching { cmpSharedPrefs["IABTCF_VendorConsents"] as String }.getOrNull()
        if(!purposeConsents.isNullOrBlank() && !vendorConsents.isNullOrBlank()) {
            LoggerImpl.d("[ConsentMode] readCmpSettings: TCF data\n" +
                    "    purposeConsents(${purposeConsents})\n" +
                    "    vendorConsents(${vendorConsents})")
            // The method continues only if character index 754 of the vendor string is '1'. A
            // shorter string makes getOrNull return null, so the method returns null and the
            // caller goes on to the normal flow.
            val isIncludeGoogleVendor = vendorConsents.getOrNull(754) == '1'
            if(!isIncludeGoogleVendor) {
                LoggerImpl.d("[ConsentMode] readCmpSettings: isIncludeGoogleVendor == false")
                return null
            }

            // Each purpose is read by string index, and getOrNull treats a missing character as
            // not granted. For example, "1011001" gives adUserData granted (index 0) and
            // adPersonalization granted (indexes 2 and 3). analyticsStorage is denied because
            // index 6 is '1' but index 7 does not exist.
            val adUserData = purposeConsents.getOrNull(0) == '1'
            val adPersonalization = purposeConsents.getOrNull(2) == '1' && purposeConsents.getOrNull(3) == '1'
            val analyticsStorage = purposeConsents.getOrNull(6) == '1' && purposeConsents.getOrNull(7) == '1'
            val statusList = mutableListOf<Analytics.ConsentMode.ConsentStatus>()
            Analytics.ConsentMode.ConsentStatus("ad_user_data").apply {
                setGranted(if(adUserData) "granted" else "denied")
                    consent(14)
            }.let { statusList.add(it) }
            Analytics.ConsentMode.ConsentStatus("ad_personalization").apply {
                setGranted(if(adPersonalization) "granted" else "denied")
                    consent(14)
            }.let { statusList.add(it) }
            // These five ids take the adPersonalization decision whether or not their provider
            // modules are installed, so a returned list always has eight entries.
            listOf("google","appsflyer","adjust","singular","airbridge").forEach { id ->
                statusList.add(
                    Analytics.ConsentMode.ConsentStatus(id).apply {
                        setGranted(if(adPersonalization) "granted" else "denied")
                        consent(14)
                    }
                )
            }

            Analytics.ConsentMode.ConsentStatus("analytics_storage").apply {
                setGranted(if(analyticsStorage) "granted" else "denied")
                    consent(14)
            }.let { statusList.add(it) }

            LoggerImpl.d("[ConsentMode] readCmpSettings: \n$statusList")
            return statusList
        } else {
            LoggerImpl.d("[ConsentMode] readCmpSettings: TCF data is null")
        }
        // Reached only when either TCF value is missing, not a string or blank.
        return null
    }
}
