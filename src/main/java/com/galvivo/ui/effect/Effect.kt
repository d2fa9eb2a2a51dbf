package com.galvivo.ui.effect

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View

/**
 * While the view is pressed it is overlaid with [foregroundColor]; a click runs [onClick].
 */
fun View.setTouchEffect(foregroundColor: Int = Color.argb(51, 0, 0, 0), onClick: () -> Unit) {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.foreground = ColorDrawable(foregroundColor)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.foreground = null
        }
        false
    }
    setOnClickListener { onClick() }
}

/**
 * The view shows [normalAlpha], and [pressedAlpha] while pressed; a click runs [onClick].
 */
fun View.setVisibleEffect(normalAlpha: Float, pressedAlpha: Float, onClick: (View) -> Unit) {
    alpha = normalAlpha
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.alpha = pressedAlpha
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = normalAlpha
        }
        false
    }
    setOnClickListener(onClick)
}
