package com.galvivo.authv4.agegate

import android.app.Activity
import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import kotlin.jvm.internal.Ref

/**
 * Shows the age gate (AgeGateShowLifecycle) in HiveUiActivity. The refs live here, so a date
 * picked before the screen was destroyed and shown again is kept until the result is sent.
 */
object AgeGateCheck {
    enum class ViewTypeYearMonthDay { Type_A_YYYY_MM_DD, Type_B_MM_DD_YYYY, Type_C_DD_MM_YYYY }

    private val isShowing = Ref.BooleanRef()
    private val dateOfBirth = Ref.ObjectRef<String?>()
    internal val isBirthDateSelected = Ref.BooleanRef()
    internal var lifecycle: AgeGateShowLifecycle? = null

    fun show(activity: Activity, useCloseButton: Boolean, listener: AuthV4.AuthV4AgeGateListener) {
        LoggerImpl.d("[AgeGateCheck] show(useCloseButton: $useCloseButton)")
        if (isShowing.element) return
        val intent = Intent().putExtra(HiveUiActivity.HIVE_UI_ACTIVITY_CHILD_STYLE, "AgeGate")
        AgeGateShowLifecycle(isShowing, useCloseButton, dateOfBirth, listener, isBirthDateSelected).also {
            lifecycle = it
            HiveUiActivity.launch(activity, intent, it)
        }
    }
}

/**
 * Closes the age gate and answers the listener with the result and the picked date (null when
 * canceled), then forgets the date for the next showing.
 */
internal fun sendDismissResult(
    result: ResultAPI,
    selectedDateOfBirth: Ref.ObjectRef<String?>,
    listener: AuthV4.AuthV4AgeGateListener
) {
    LoggerImpl.d("[AgeGateCheck] sendDismissResult: $result, ${selectedDateOfBirth.element}")
    AgeGateCheck.lifecycle?.launchActivity?.finish()
    AgeGateCheck.lifecycle = null
    val date = selectedDateOfBirth.element
    selectedDateOfBirth.element = null
    AgeGateCheck.isBirthDateSelected.element = false
    listener.onAuthV4AgeGate(result, date)
}
