/*
 * Models each consent row as either a single toggle (Item) or a toggle that owns a list of
 * sub-toggles (Group). Both have mutable checked and enabled flags that are changed in place.
 * Callers use the abstract check, uncheck, enable and disable methods. On a Group, check, uncheck
 * and disable cascade to subItems, but enable changes only the group's own flag.
 */
package com.galvivo.analytics.consentmode.ui.model

sealed class ConsentFormUiModel(
    open val id: String,
    open val title: String,
    open val description: String,
    open var isChecked: Boolean,
    open var isEnabled: Boolean
) {
    data class Item(
        override val id: String,
        override val title: String,
        override val description: String,
        override var isChecked: Boolean = false,
        override var isEnabled: Boolean = true
    ) : ConsentFormUiModel(id, title, description, isChecked, isEnabled) {
        override fun uncheck() {
            isChecked = false
        }

        override fun check() {
            isChecked = true
        }

        override fun enable() {
            isEnabled = true
        }

        override fun disable() {
            isEnabled = false
        }
    }

    data class Group(
        override val id: String,
        override val title: String,
        override val description: String,
        override var isChecked: Boolean = false,
        override var isEnabled: Boolean = true,
        val subItems: List<Item>
    ) : ConsentFormUiModel(id, title, description, isChecked, isEnabled) {
        /**
         * Unchecking a group also unchecks every sub-item, so a group turned off this way leaves
         * no child checked.
         */
        override fun uncheck() {
            isChecked = false
            uncheckSubItems()
        }

        override fun check() {
            isChecked = true
            checkSubItems()
        }

        /**
         * Leaves subItems as they are, so children disabled by an earlier disable() stay disabled
         * until enableSubItems is called.
         */
        override fun enable() {
            isEnabled = true
        }

        override fun disable() {
            isEnabled = false
            disableSubItems()
        }

        /**
         * These helpers change only the children and never the group's own flags.
         * ConsentModeUiModel combines them with its own direct flag writes.
         */
        fun uncheckSubItems() {
            subItems.forEach { item ->
                item.isChecked = false
            }
        }

        fun checkSubItems() {
            subItems.forEach { item ->
                item.isChecked = true
            }
        }

        fun enableSubItems() {
            subItems.forEach { item ->
                item.isEnabled = true
            }
        }

        fun disableSubItems() {
            subItems.forEach { item ->
                item.isEnabled = false
            }
        }
    }

    abstract fun uncheck()
    abstract fun check()
    abstract fun enable()
    abstract fun disable()
}
