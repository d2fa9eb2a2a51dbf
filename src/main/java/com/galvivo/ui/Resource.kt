package com.galvivo.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.configuration.HiveTheme

/**
 * Looks up the SDK's resources by name.
 */
object Resource {
    /**
     * The colour style of the current Hive theme, "HiveColorLight" or "HiveColorDark", or its
     * child named [customStyle] (e.g. "HiveColorLight.ConsentMode").
     */
    fun getHiveStyleId(context: Context, customStyle: String?): Int {
        val base = if (Configuration.hiveTheme == HiveTheme.HiveLight) "HiveColorLight" else "HiveColorDark"
        return getId(context, if (customStyle.isNullOrEmpty()) base else "$base.$customStyle", "style")
    }

    /** In the game language. */
    fun getString(name: String): String? = getString(HiveContext.resourceContext, name)

    /** Null when no string has that name. */
    fun getString(context: Context, name: String): String? =
        getId(context, name, "string").takeIf { it != 0 }?.let { context.getString(it) }

    fun getDrawableId(context: Context, name: String): Int = getId(context, name, "drawable")

    fun getViewId(context: Context, name: String): Int = getId(context, name, "id")

    fun getLayoutId(context: Context, name: String): Int = getId(context, name, "layout")

    fun getColor(context: Context, name: String): Int = ContextCompat.getColor(context, getId(context, name, "color"))

    private fun getId(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
