package com.galvivo.ui

/**
 * HiveUiActivity with a non-clear (opaque) background: launch() starts it when the intent asks
 * for one ("hive_ui_clear_background"), and HiveUiActivity.onCreate applies that styling.
 */
class HiveUiNonClearActivity : HiveUiActivity()
