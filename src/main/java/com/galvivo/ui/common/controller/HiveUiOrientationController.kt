package com.galvivo.ui.common.controller

/**
 * A screen host whose orientation a view may lock while it shows, and unlock when it closes.
 */
interface HiveUiOrientationController {
    fun lockOrientation(targetOrientation: Int)
    fun unlockOrientation()
}
