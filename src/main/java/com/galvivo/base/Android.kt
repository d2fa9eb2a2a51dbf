package com.galvivo.base

import android.app.Activity
import android.content.Context
import android.os.Build
import com.galvivo.HiveActivity
import com.galvivo.core.HiveCoreInitializer
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Locale

/**
 * The device and the app as the SDK reports them, and the end of the app. Each value is read as
 * a property and as a Java getter (callers use both).
 */
object Android {
    @get:JvmName("deviceModel")
    val deviceModel: String?
        get() = Build.MODEL

    @JvmStatic
    fun getDeviceModel(): String? = deviceModel

    @get:JvmName("OSVersion")
    val OSVersion: String
        get() = Build.VERSION.RELEASE

    @JvmStatic
    fun getOSVersion(): String = OSVersion

    @JvmStatic
    fun getOSVersionCode(): Int = Build.VERSION.SDK_INT

    /** The app's version name. */
    @get:JvmName("appVersion")
    val appVersion: String
        get() = HiveCoreInitializer.initContext.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: "" }

    @JvmStatic
    fun getAppVersion(): String = appVersion

    /** The device's country (ISO code of its locale). */
    @get:JvmName("country")
    val country: String
        get() = Locale.getDefault().country

    @JvmStatic
    fun getCountry(): String = country

    /**
     * Whether Google Play services is installed and enabled on the device. With [ui] set and the
     * services missing, an activity passed shows the device's prompt to install or enable them,
     * on its main thread, whichever thread asks.
     */
    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context, ui: Boolean = false): Boolean = try {
        context.packageManager.getApplicationInfo("com.google.android.gms", 0).enabled
    } catch (e: Exception) {
        false
    }.also { available ->
        if (!available && ui && context is Activity) context.runOnUiThread {
            GoogleApiAvailability.getInstance().run {
                val code = isGooglePlayServicesAvailable(context)
                if (isUserResolvableError(code)) getErrorDialog(context, code, 0)?.show()
            }
        }
    }

    /** Ends the app: the game's activity and every activity of its task finish. */
    @JvmStatic
    fun finish() {
        HiveActivity.recentActivity.finishAffinity()
    }
}
