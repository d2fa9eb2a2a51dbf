/*
 * Renders the consent form as a RecyclerView list, reading
 * consentModeUi.consentModeUiModel.formList on every call and choosing one of two row layouts per
 * element: a single item, or a group that holds a nested list of sub-items. Each holder wires its
 * buttons once in init, looks up its adapter position at tap time, and forwards the tap to the
 * optional listener as onCheck or onDetail. bind copies the title, enabled and checked state into
 * the row, and disabled rows are dimmed and ignore taps. Because formList is read live, whoever
 * changes it must notify this adapter.
 */
package com.galvivo.analytics.consentmode.ui

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.analytics.consentmode.R
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormBinding
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormGroupBinding
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel
import com.galvivo.ui.effect.setTouchEffect

/**
 * The listener is optional, and when it is null every tap is silently dropped.
 */
internal class ConsentModeFormUi(
    private val consentModeUi: ConsentModeUi,
    private val listener: OnItemClickedListener? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * These values are returned by getItemViewType and compared again in onCreateViewHolder to
     * pick the layout.
     */
    object ViewType {
        const val ITEM = 0
        const val GROUP = 1
    }

    /**
     * The position arguments are adapter positions in formList; the sub-item variants also carry
     * the parent group's position.
     */
    interface OnItemClickedListener {
        fun onCheck(position: Int)

        fun onDetail(position: Int)

        fun onCheckSubItem(parentPosition: Int, position: Int)

        fun onDetailSubItem(parentPosition: Int, position: Int)
    }


    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so Item and Group are the only subtypes of
        // ConsentFormUiModel; adding a subtype forces a change here and in onBindViewHolder.
        return when (consentModeUi.consentModeUiModel.formList[position]) {
            is ConsentFormUiModel.Item -> ViewType.ITEM
            is ConsentFormUiModel.Group -> ViewType.GROUP
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Any viewType other than ITEM produces a GroupHolder.
        return if (viewType == ViewType.ITEM) {
            val binding =
                HiveConsentModeFormBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemHolder(binding)

        } else {
            val binding =
                HiveConsentModeFormGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            GroupHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType having chosen this holder for the same position; if
        // formList changes without a notify call, a stale holder can meet the other subtype and
        // the cast throws ClassCastException.
        when (holder) {
            is ItemHolder -> holder.bind(consentModeUi.consentModeUiModel.formList[position] as ConsentFormUiModel.Item, position)
            is GroupHolder -> holder.bind(consentModeUi.consentModeUiModel.formList[position] as ConsentFormUiModel.Group, position)
        }
    }

    override fun getItemCount(): Int {
        return consentModeUi.consentModeUiModel.formList.size
    }

    inner class GroupHolder(private val binding: HiveConsentModeFormGroupBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each GroupHolder owns one sub-items adapter that is reused across rebinds and shares the
         * outer listener.
         */
        private val subItemsUi = ConsentModeFormGroupSubItemsUi(listener)

        /**
         * This is cached from the last bind and checked by every click handler, so a disabled
         * group ignores taps without the listeners being detached.
         */
        var isEnabled = true

        init {
            binding.hiveConsentModeFormGroupBtnCheck.apply {
                this.setOnClickListener {
                    if (!this@GroupHolder.isEnabled) return@setOnClickListener

                    // The position is read at tap time, not captured in bind, so a row that has
                    // moved still reports its current index; NO_POSITION during a pending layout
                    // change drops the tap.
                    val position = this@GroupHolder.absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onCheck(position)
                    }
                }
            }

            // Tapping the title toggles the row exactly as the check button does.
            binding.hiveConsentModeFormGroupTitle.apply {
                this.setOnClickListener {
                    if (!this@GroupHolder.isEnabled) return@setOnClickListener

                    val position = this@GroupHolder.absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onCheck(position)
                    }
                }
            }

            // Only the meatball button reports onDetail.
            binding.hiveConsentModeFormGroupBtnMeatball.apply {
                this.setTouchEffect {
                    if (!this@GroupHolder.isEnabled) return@setTouchEffect

                    val position = this@GroupHolder.absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onDetail(position)
                    }
                }
            }

            binding.hiveConsentModeFormGroupRecyclerview.apply {
                this.adapter = subItemsUi
                // Fixed size tells the nested RecyclerView that changes to its content do not
                // change its own size.
                this.setHasFixedSize(true)
                this.layoutManager = LinearLayoutManager(this.context)
            }
        }

        private fun updateUiState(isChecked: Boolean, isEnabled: Boolean) {
            // A disabled row is drawn at 0.6 opacity and gets the disabled meatball drawable,
            // while the check drawable follows isChecked whatever the enabled state is.
            val alpha = if (isEnabled) 1f else 0.6f

            binding.apply {
                hiveConsentModeFormGroupBtnCheck.alpha = alpha
                hiveConsentModeFormGroupTitle.alpha = alpha
                hiveConsentModeFormGroupBtnMeatball.alpha = alpha
            }

            if (isEnabled) {
                binding.hiveConsentModeFormGroupBtnMeatball.setDrawable(R.attr.hiveConsentModeButtonMeatball)
            } else {
                binding.hiveConsentModeFormGroupBtnMeatball.setDrawable(R.attr.hiveConsentModeButtonMeatballDisable)
            }

            if (isChecked) {
                binding.hiveConsentModeFormGroupBtnCheck.setDrawable(R.attr.hiveConsentModeButtonCheckOn)
            } else {
                binding.hiveConsentModeFormGroupBtnCheck.setDrawable(R.attr.hiveConsentModeButtonCheckOff)
            }
        }

        fun bind(form: ConsentFormUiModel.Group, position: Int) {
            binding.hiveConsentModeFormGroupTitle.setText(form.title)

            // This must be set on every bind because recycled holders keep the value from the row
            // they showed before.
            this.isEnabled = form.isEnabled

            updateUiState(form.isChecked, form.isEnabled)

            // The sub-list receives this group's position and checked flag, so its rows can be
            // reported against the parent.
            subItemsUi.updateItems(form.subItems, position, form.isChecked)
        }

    }

    inner class ItemHolder(private val binding: HiveConsentModeFormBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Unlike GroupHolder's public flag, this one is private and is changed only by bind.
         */
        private var isEnabled = true

        init {
            binding.hiveConsentModeFormDataUsageBtnCheck.apply {
                this.setOnClickListener {
                    if (!this@ItemHolder.isEnabled) return@setOnClickListener

                    val position = this@ItemHolder.absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onCheck(position)
                    }
                }
            }

            binding.hiveConsentModeFormDataUsageTitle.apply {
                this.setOnClickListener {
                    if (!this@ItemHolder.isEnabled) return@setOnClickListener

                    val position = this@ItemHolder.absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onCheck(position)
                    }
                }
            }

            binding.hiveConsentModeFormDataUsageBtnMeatball.apply {
                // The touch foreground is white with alpha 117 of 255, about 46 percent; the group
                // meatball uses setTouchEffect's default.
                this.setTouchEffect(foregroundColor = Color.argb(117, 255, 255, 255)) {
                    if (!this@ItemHolder.isEnabled) return@setTouchEffect

                    val position = this@ItemHolder.absoluteAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener?.onDetail(position)
                    }
                }
            }
        }

        /**
         * This applies the same dimming and drawable rules as GroupHolder.updateUiState, but to
         * the single-item layout.
         */
        private fun updateUiState(isChecked: Boolean, isEnabled: Boolean) {
            val alpha = if (isEnabled) 1f else 0.6f

            binding.apply {
                hiveConsentModeFormDataUsageBtnCheck.alpha = alpha
                hiveConsentModeFormDataUsageTitle.alpha = alpha
                hiveConsentModeFormDataUsageBtnMeatball.alpha = alpha
            }

            if (isEnabled) {
                binding.hiveConsentModeFormDataUsageBtnMeatball.setDrawable(R.attr.hiveConsentModeButtonMeatball)
            } else {
                binding.hiveConsentModeFormDataUsageBtnMeatball.setDrawable(R.attr.hiveConsentModeButtonMeatballDisable)
            }

            if (isChecked) {
                binding.hiveConsentModeFormDataUsageBtnCheck.setDrawable(R.attr.hiveConsentModeButtonCheckOn)
            } else {
                binding.hiveConsentModeFormDataUsageBtnCheck.setDrawable(R.attr.hiveConsentModeButtonCheckOff)
            }
        }

        fun bind(form: ConsentFormUiModel.Item, position: Int) {
            binding.hiveConsentModeFormDataUsageTitle.setText(form.title)

            this.isEnabled = form.isEnabled

            // An item row has no sub-list, so binding ends once the check and meatball drawables
            // are set.
            updateUiState(form.isChecked, form.isEnabled)
        }

    }

    // Resolves the drawable referenced by a theme attribute and shows it
    private fun AppCompatImageView.setDrawable(@AttrRes attrResId: Int) {
        val value = TypedValue()
        // Passing true resolves chained references, so value.resourceId holds the final drawable
        // id, not another attribute.
        this.context.theme.resolveAttribute(attrResId, value, true)
        this.setImageDrawable(ContextCompat.getDrawable(this.context, value.resourceId))
    }

}
