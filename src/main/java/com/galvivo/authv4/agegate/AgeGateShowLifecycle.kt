/*
 * Runs the age-gate screen inside an Activity that forwards its lifecycle callbacks here. It
 * inflates the dialog layout and orders the three birth-date fields by game language. Tapping any
 * field opens a DatePickerDialog. State is shared with the caller through Ref holders: isShowing
 * marks the screen as live, dateOfBirth holds the picked date as "yyyy-MM-dd", and
 * isBirthDateSelected unlocks the OK button and the filled field styling. OK, cancel and back all
 * end in dismiss, which passes the result and the date to sendDismissResult on the main
 * dispatcher. If the Activity is destroyed without finishing or being recreated, the gate is shown
 * again.
 */
package com.galvivo.authv4.agegate

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.agegate.AgeGateCheck.ViewTypeYearMonthDay
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.service.R
import com.galvivo.service.databinding.HiveAuthv4AgegateDialogBinding
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.effect.setTouchEffect
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Ref holders are mutable boxes owned by the caller, so every write here, such as a cleared
 * date or a raised flag, is seen outside this instance and survives a new instance built with the
 * same refs.
 */
internal class AgeGateShowLifecycle(
    private val isShowing: Ref.BooleanRef,
    private val useCloseButton: Boolean,
    private val dateOfBirth: Ref.ObjectRef<String?>,
    private val listener: AuthV4.AuthV4AgeGateListener,
    private val isBirthDateSelected: Ref.BooleanRef
) : OnActivityLifecycle() {

    /**
     * Set in onCreate and cleared in onDestroy, so refresh skips the styling step once the
     * Activity is gone.
     */
    var launchActivity: Activity? = null
    /**
     * Assigned only in onCreate; every view helper below reads it, so none of them may run before
     * onCreate.
     */
    lateinit var binding: HiveAuthv4AgegateDialogBinding

    override fun onConfigurationChanged(parent: Activity, newConfig: android.content.res.Configuration) {
        LoggerImpl.d("[AgeGateCheck] onConfigurationChanged")
        super.onConfigurationChanged(parent, newConfig)
        // 구성 변경 이벤트 수신 시 기존 Activity 파기 후 재생성
        parent.recreate()
    }

    override fun onCreate(parent: Activity, savedInstanceState: Bundle?) {
        super.onCreate(parent, savedInstanceState)
        LoggerImpl.d("[AgeGateCheck] create view")

        // Raised first so that the refresh at the end of onCreate passes its isShowing guard.
        isShowing.element = true
        launchActivity = parent
        binding = HiveAuthv4AgegateDialogBinding.inflate(parent.layoutInflater)
        parent.setContentView(binding.root)
        // Widths are set before any text, because the year's position depends only on the language
        // and not on the content.
        resizeBirthTextView()

        // The placeholder "YYYY-MM-DD" goes through the same split as a real date. In order B it
        // shows MM, DD, YYYY, and monthToAbbrev returns "MM" unchanged because no case matches it.
        val birth = "yyyy-MM-dd".uppercase()
        setSelectedBirth(birth)

        // These click handlers are replaced by fillBirthTextView once a date is selected, which
        // may also apply a tinted touch effect.
        listOf(
            binding.hiveAgegateBirthDateFirst,
            binding.hiveAgegateBirthDateSecond,
            binding.hiveAgegateBirthDateThird
        ).forEach { textView ->
            // birthTextView 에 OnClickListener Event 정의
            textView.setTouchEffect {
                LoggerImpl.d("[AgeGateCheck] click ${textView.resources.getResourceEntryName(textView.id)}")
                processBirthTextViewOnClickEvent(activity = parent)
            }
        }

        // With a close button, the V2 OK and cancel pair is used and the plain OK is hidden.
        // Without one, only the plain OK is shown, matching the button that activateOKButton
        // picks.
        if (useCloseButton) {
            binding.hiveAgegateActiveButton.visibility = View.GONE
            binding.hiveAgegateV2CancelButton.setTouchEffect {
                LoggerImpl.d("[AgeGateCheck] click Cancel button")
                val errorApi = ResultAPI(
                    -6,
                    ResultAPI.Code.AuthUserCanceled,
                    "AgeGate Popup is canceled."
                )
                // The date is cleared before dismissing, so a cancelled gate hands back no date of
                // birth.
                dateOfBirth.element = null
                dismiss(result = errorApi, listener = listener)
            }
            // This has an effect only if isBirthDateSelected is already true, for example from an
            // earlier showing that shared the same ref.
            activateOKButton(parent)
        } else {
            binding.hiveAgegateV2ActiveButton.visibility = View.GONE
            binding.hiveAgegateV2CancelButton.visibility = View.GONE
            activateOKButton(parent)
        }

        // Replaces the placeholder with any date already stored in dateOfBirth.
        refresh()
    }

    override fun onResume(parent: Activity) {
        LoggerImpl.d("[AgeGateCheck] onResume")
        super.onResume(parent)
        // Re-applies the stored date and styling whenever the screen returns to the foreground.
        refresh()
    }

    override fun onRestart(parent: Activity) {
        LoggerImpl.d("[AgeGateCheck] onRestart")
        super.onRestart(parent)
    }

    private fun refresh() {
        LoggerImpl.d("[AgeGateCheck] refresh")

        // 이미 보여진 상태라면 선택된 생년월일 반영
        if (!isShowing.element) {
            return
        }
        // A null date leaves the fields untouched, because setSelectedBirth ignores null.
        setSelectedBirth(dateOfBirth.element)

        launchActivity?.let { activity ->
            fillBirthTextView(activity)
            activateOKButton(activity)
        }
    }

    override fun onPause(parent: Activity) {
        LoggerImpl.d("[AgeGateCheck] onPause")
        super.onPause(parent)
    }

    override fun onDestroy(parent: Activity) {
        LoggerImpl.d("[AgeGateCheck] onDestroy")

        isShowing.element = false
        launchActivity = null

        // 종료 요청이나 재생성 없이 파기된 경우 팝업을 다시 띄운다
        if (!isCalledFinish() && !isRecreated()) {
            // Posting to the main looper lets this destroy callback finish before the gate is
            // shown again with the same close-button setting and listener.
            Handler(Looper.getMainLooper()).post {
                AgeGateCheck.show(parent, useCloseButton, listener)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        LoggerImpl.d("[AgeGateCheck] onBackPressed, not support close.")

        // Back is always consumed. Without a close button it does nothing, so OK is the only way
        // out.
        if (useCloseButton) {
            val errorApi = ResultAPI(
                -6,
                ResultAPI.Code.AuthUserCanceled,
                "AgeGate Popup is canceled."
            )
            dateOfBirth.element = null
            dismiss(result = errorApi, listener = listener)
        }

        return true
    }

    private fun dismiss(result: ResultAPI, listener: AuthV4.AuthV4AgeGateListener) {
        LoggerImpl.d("[AgeGateCheck] dismiss")

        // Each call launches on a new Main scope that is not bound to the Activity lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            sendDismissResult(
                result = result,
                selectedDateOfBirth = dateOfBirth,
                listener = listener
            )
        }
    }

    /**
     * The year field gets the larger weight: it is the first field in order A and the third in
     * orders B and C.
     */
    private fun resizeBirthTextView() {
        LoggerImpl.d("[AgeGateCheck] resizeBirthTextView")

        when (getViewTypeYearMonthDay()) {
            ViewTypeYearMonthDay.Type_A_YYYY_MM_DD -> {
                // Y-M-D 의 경우 Y 너비 크게
                resizeTextView(binding.hiveAgegateBirthDateFirst, true)
                resizeTextView(binding.hiveAgegateBirthDateSecond, false)
                resizeTextView(binding.hiveAgegateBirthDateThird, false)
            }

            ViewTypeYearMonthDay.Type_B_MM_DD_YYYY -> {
                // M-D-Y 의 경우 Y 너비 크게
                resizeTextView(binding.hiveAgegateBirthDateFirst, false)
                resizeTextView(binding.hiveAgegateBirthDateSecond, false)
                resizeTextView(binding.hiveAgegateBirthDateThird, true)
            }

            ViewTypeYearMonthDay.Type_C_DD_MM_YYYY -> {
                // D-M-Y 의 경우 Y 너비 크게
                resizeTextView(binding.hiveAgegateBirthDateFirst, false)
                resizeTextView(binding.hiveAgegateBirthDateSecond, false)
                resizeTextView(binding.hiveAgegateBirthDateThird, true)
            }
        }
    }

    private fun resizeTextView(textView: AppCompatTextView, isYearText: Boolean) {
        LoggerImpl.d("[AgeGateCheck] resizeTextView")

        // Both weights come from integer resources, so layouts can tune the year-to-other ratio
        // without code changes.
        val resId = if (isYearText) {
            // Y 너비 크게 처리
            R.integer.authv4_agegate_dialog_popup_birth_year_width
        } else {
            // M, D 너비 원래대로 처리
            R.integer.authv4_agegate_dialog_popup_birth_width
        }

        // TextView 너비 resize (constraint)
        val layoutParams = textView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.horizontalWeight =
            binding.root.resources.getInteger(resId).toFloat()
        // The params are reassigned and a layout is requested so that the changed weight is
        // applied to the view.
        textView.layoutParams = layoutParams
        textView.requestLayout()
    }

    private fun setSelectedBirth(birthString: String?) {
        LoggerImpl.d("[AgeGateCheck] setSelectedBirth")

        // Input must split on "-" into exactly three parts, otherwise the fields keep their text.
        // For example, "1990-03-05" becomes 1990 / MAR / 05 in order A, MAR / 05 / 1990 in order B
        // and 05 / MAR / 1990 in order C.
        birthString?.let {
            val birth = it.split("-")
            if (birth.size == 3) {
                when (getViewTypeYearMonthDay()) {
                    ViewTypeYearMonthDay.Type_A_YYYY_MM_DD -> {
                        binding.hiveAgegateBirthDateFirst.text = birth[0]
                        binding.hiveAgegateBirthDateSecond.text = monthToAbbrev(birth[1])
                        binding.hiveAgegateBirthDateThird.text = birth[2]
                    }

                    ViewTypeYearMonthDay.Type_B_MM_DD_YYYY -> {
                        binding.hiveAgegateBirthDateFirst.text = monthToAbbrev(birth[1])
                        binding.hiveAgegateBirthDateSecond.text = birth[2]
                        binding.hiveAgegateBirthDateThird.text = birth[0]
                    }

                    ViewTypeYearMonthDay.Type_C_DD_MM_YYYY -> {
                        binding.hiveAgegateBirthDateFirst.text = birth[2]
                        binding.hiveAgegateBirthDateSecond.text = monthToAbbrev(birth[1])
                        binding.hiveAgegateBirthDateThird.text = birth[0]
                    }
                }
            }
        }
    }

    private fun processBirthTextViewOnClickEvent(activity: Activity) {
        LoggerImpl.d("[AgeGateCheck] processBirthTextViewOnClickEvent")
        // The callback runs from the picker's date-set listener after dateOfBirth has already been
        // written.
        showDatePicker(activity) { birthDate ->
            // showDatePicker에서 birthDate 값을 변경하기 때문에, set과 변경사항을 activity에 실제적용을 각각 해줘야 한다.
            setSelectedBirth(birthDate)
            // Styling is applied only for a real date; a null result leaves the fields as they
            // were.
            if (birthDate != null) {
                activity.runOnUiThread {
                    fillBirthTextView(activity)
                    activateOKButton(activity)
                }
            }
        }
    }

    /**
     * Matches only zero-padded two-digit months, so "3" is returned as "3". The abbreviations are
     * English whatever the game language.
     */
    private fun monthToAbbrev(month: String): String = when (month) {
        "01" -> "JAN"
        "02" -> "FEB"
        "03" -> "MAR"
        "04" -> "APR"
        "05" -> "MAY"
        "06" -> "JUN"
        "07" -> "JUL"
        "08" -> "AUG"
        "09" -> "SEP"
        "10" -> "OCT"
        "11" -> "NOV"
        "12" -> "DEC"
        else -> month
    }

    private fun isSmallCoverDisplay(context: Context): Boolean {
        val configuration = context.resources.configuration
        // Both dimensions must be below 450dp; a narrow but tall screen does not count.
        return configuration.screenWidthDp < 450 && configuration.screenHeightDp < 450
    }

    private fun showDatePicker(activity: Activity, onPicked: (String?) -> Unit) {
        LoggerImpl.d("[AgeGateCheck] showDatePicker")

        // With no stored date, the picker opens on today's date.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Used as maxDate, so dates after today cannot be picked.
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // The lower bound is 1 January 1900; the time of day is left at the current time.
        val minDate = Calendar.getInstance().apply {
            set(Calendar.YEAR, 1900)
            set(Calendar.MONTH, 0)
            set(Calendar.DAY_OF_MONTH, 1)
        }

        // Small displays get a Holo light dialog theme instead of the Activity's own theme.
        val context = if (isSmallCoverDisplay(activity)) {
            ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
        } else {
            activity
        }

        val datePickerDialog = DatePickerDialog(
            context,
            { _, y, m, d ->
                LoggerImpl.d("[AgeGateCheck] showDatePicker, selected birthDate : $y-$m-$d")
                val selectedDate = Calendar.getInstance().apply {
                    set(Calendar.YEAR, y)
                    set(Calendar.MONTH, m)
                    set(Calendar.DAY_OF_MONTH, d)
                }

                // The listener's m is 0-based, as Calendar.MONTH is, so it is passed through
                // without change. For example, picking 5 March 1990 gives y=1990, m=2, d=5 and
                // formats as "1990-03-05", in Latin digits whatever the device's locale.
                dateOfBirth.element =
                    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedDate.time)
                // The formatted string is never empty, so every pick raises isBirthDateSelected.
                if (dateOfBirth.element.isNullOrEmpty().not()) {
                    isBirthDateSelected.element = true
                }
                onPicked(dateOfBirth.element)
            },
            year,
            month,
            day
        )

        datePickerDialog.datePicker.maxDate = today.timeInMillis
        datePickerDialog.datePicker.minDate = minDate.timeInMillis

        // 이전에 선택된 날자를 반영한다.
        dateOfBirth.element?.let {
            try {
                val splitDate = it.split("-")
                val selectedYear = splitDate[0].toInt()
                val selectedMonth = splitDate[1].toInt() - 1
                val selectedDay = splitDate[2].toInt()
                datePickerDialog.datePicker.updateDate(selectedYear, selectedMonth, selectedDay)
            } catch (e: Exception) {
                LoggerImpl.w("[AgeGateCheck] showDatePicker, parse selected dataOfBirth exception : $e")
            }
        }

        datePickerDialog.show()
    }

    private fun activateOKButton(activity: Activity) {
        LoggerImpl.d("[AgeGateCheck] activateOKButton")

        // Before a date is picked, this method neither styles the button nor gives it an OK
        // handler.
        if (isBirthDateSelected.element) {
            // Picks the same button that onCreate left visible for this close-button setting.
            val okButton = if (useCloseButton) {
                binding.hiveAgegateV2ActiveButton
            } else {
                binding.hiveAgegateActiveButton
            }

            TypedValue().also { typedValue ->
                activity.theme.resolveAttribute(
                    R.attr.hiveAgeGatePopupFilledOKButton,
                    typedValue,
                    true
                )
                okButton.background =
                    ContextCompat.getDrawable(activity, typedValue.resourceId)
            }

            TypedValue().also { typedValue ->
                activity.theme.resolveAttribute(
                    R.attr.hiveAgeGatePopupOKButtonFilledTextColor,
                    typedValue,
                    true
                )
                okButton.setTextColor(ContextCompat.getColor(activity, typedValue.resourceId))
            }

            okButton.setTouchEffect {
                LoggerImpl.d("[AgeGateCheck] click OK button")
                // An empty ResultAPI is sent as success, while the chosen date stays in
                // dateOfBirth for sendDismissResult.
                dismiss(result = ResultAPI(), listener = listener)
            }
        }
    }

    private fun fillBirthTextView(activity: Activity) {
        LoggerImpl.d("[AgeGateCheck] fillBirthTextView")

        // Until a date is selected, the fields keep their unfilled look and the handlers set in
        // onCreate.
        if (isBirthDateSelected.element) {
            listOf(
                binding.hiveAgegateBirthDateFirst,
                binding.hiveAgegateBirthDateSecond,
                binding.hiveAgegateBirthDateThird
            ).forEach { textView ->
                TypedValue().also { typedValue ->
                    activity.theme.resolveAttribute(
                        R.attr.hiveAgeGatePopupFilledBirthTextView,
                        typedValue,
                        true
                    )
                    textView.background =
                        ContextCompat.getDrawable(activity, typedValue.resourceId)
                }

                TypedValue().also { typedValue ->
                    activity.theme.resolveAttribute(
                        R.attr.hiveAgeGatePopupBirthFilledTextColor,
                        typedValue,
                        true
                    )
                    textView.setTextColor(ContextCompat.getColor(activity, typedValue.resourceId))
                }

                // The light theme uses a white touch effect at alpha 117 of 255; other themes use
                // the default effect. Both register the same click action.
                when (Configuration.hiveTheme) {
                    HiveTheme.HiveLight -> {
                        textView.setTouchEffect(Color.argb(117, 255, 255, 255)) {
                            LoggerImpl.d("[AgeGateCheck] click ${textView.resources.getResourceEntryName(textView.id)}")
                            processBirthTextViewOnClickEvent(activity = activity)
                        }
                    }

                    else -> {
                        textView.setTouchEffect {
                            LoggerImpl.d("[AgeGateCheck] click ${textView.resources.getResourceEntryName(textView.id)}")
                            processBirthTextViewOnClickEvent(activity = activity)
                        }
                    }
                }
            }
        }
    }

    private fun getViewTypeYearMonthDay(): ViewTypeYearMonthDay {
        LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay")

        // Lowercasing with Locale.ROOT keeps the comparisons below independent of the device
        // locale.
        val gameLanguage = Configuration.gameLanguage.lowercase(Locale.ROOT)
        return when {
            // Any value starting with "zh" falls in order A, but only exactly "en" gives order B,
            // so a value such as "en-gb" falls through to order C.
            gameLanguage == "ko" || gameLanguage == "ja" || gameLanguage.startsWith("zh") ||
                gameLanguage == "fr" || gameLanguage == "ar" -> {
                // Y-M-D
                LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : ko ja zh-* fr ar")
                ViewTypeYearMonthDay.Type_A_YYYY_MM_DD
            }

            gameLanguage == "en" -> {
                // M-D-Y
                LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : en")
                ViewTypeYearMonthDay.Type_B_MM_DD_YYYY
            }

            else -> {
                // D-M-Y
                LoggerImpl.d("[AgeGateCheck] getViewTypeYearMonthDay, gameLanguage : the other cases")
                ViewTypeYearMonthDay.Type_C_DD_MM_YYYY
            }
        }
    }
}
