package com.galvivo.ui.common.model

/** Hears that a HiveView closed. */
interface OnClosedListener {
    fun onClosed()
}
