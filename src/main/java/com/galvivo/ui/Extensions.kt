/*
 * Pushes a view's margins inward by the display cutout insets, keeping the margins it had at call
 * time as the base.
 */
package com.galvivo.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

internal fun View.applyDisplayCutoutMargin() {
    // Views without margin layout params are left unchanged and get no listener.
    val params = this.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    // Base margins are read once, so repeated inset passes don't stack: a top margin of 8 with an
    // 80 cutout gives 88 every time.
    val defaultTopMargin = params.topMargin
    val defaultLeftMargin = params.leftMargin
    val defaultRightMargin = params.rightMargin
    val defaultBottomMargin = params.bottomMargin
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, windowInsets ->
        val displayCutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        val p = v.layoutParams as ViewGroup.MarginLayoutParams
        p.topMargin = defaultTopMargin + displayCutout.top
        p.leftMargin = defaultLeftMargin + displayCutout.left
        p.rightMargin = defaultRightMargin + displayCutout.right
        p.bottomMargin = defaultBottomMargin + displayCutout.bottom
        v.layoutParams = p
        WindowInsetsCompat.CONSUMED
    }
}
