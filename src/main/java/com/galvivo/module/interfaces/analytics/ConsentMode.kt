package com.galvivo.module.interfaces.analytics

import android.app.Activity
import com.galvivo.Analytics
import com.galvivo.module.HiveModule

/** The consent-mode module (analytics.consentmode.ConsentMode): the consent screen and the stored choices. */
interface ConsentMode : HiveModule {
    var defaultPrivacyPolicyUrl: String

    fun showConsentModeIfRequire(activity: Activity, checkCmp: Boolean, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener)

    fun showConsentMode(activity: Activity, consentMode: Analytics.ConsentMode?, listener: Analytics.ConsentModeListener)
}
