package com.galvivo.core

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts [intent]; a failure (no app handles it, a denied start) goes to [onError] instead of
 * the caller.
 */
fun Context.startActivityCatching(
    intent: Intent,
    onError: (Throwable) -> Unit = { Logger.w("[startActivityCatching] $intent\n$it") }
) {
    try {
        startActivity(intent)
    } catch (e: Throwable) {
        onError(e)
    }
}

/** Starts [intent] for a result; a failure is logged instead of thrown. */
@Suppress("DEPRECATION")
fun Activity.startActivityForResultCatching(intent: Intent, requestCode: Int) {
    try {
        startActivityForResult(intent, requestCode)
    } catch (e: Throwable) {
        Logger.w("[startActivityForResultCatching] $intent\n$e")
    }
}
