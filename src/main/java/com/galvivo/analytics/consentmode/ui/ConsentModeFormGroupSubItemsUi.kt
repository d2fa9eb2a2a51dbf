/*
 * RecyclerView adapter that lists the sub-items of one consent form group, each row with a check
 * button, a title and a detail button. The owner pushes data in through updateItems, which
 * replaces the rows, records which group they belong to and whether the group is editable, then
 * redraws everything. Row clicks are not handled here. They are forwarded to the optional listener
 * as the group position plus the row index, and a row's check image changes only after new items
 * are passed in.
 */
package com.galvivo.analytics.consentmode.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.analytics.consentmode.R
import com.galvivo.analytics.consentmode.databinding.HiveConsentModeFormGroupItemBinding
import com.galvivo.analytics.consentmode.ui.model.ConsentFormUiModel

internal class ConsentModeFormGroupSubItemsUi(
    private val listener: ConsentModeFormUi.OnItemClickedListener? = null
) : RecyclerView.Adapter<ConsentModeFormGroupSubItemsUi.ItemHolder>() {

    private var items: List<ConsentFormUiModel.Item> = arrayListOf()
    /**
     * One flag covers all rows: when it is false, every row is drawn faded and its clicks are
     * ignored.
     */
    private var isEnabled: Boolean = false
    /**
     * Sent with every click so the listener knows which group the row belongs to. For example,
     * with parentPosition 2, a tap on the third row reports (2, 2).
     */
    private var parentPosition: Int = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val binding = HiveConsentModeFormGroupItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemHolder(binding)
    }

    inner class ItemHolder(private val binding: HiveConsentModeFormGroupItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Listeners are set once per holder and read isEnabled, parentPosition and the row
            // position at click time. Because of this, they follow the latest updateItems call
            // even on recycled holders.
            binding.hiveConsentModeFormGroupItemBtnCheck.setOnClickListener {
                if (!isEnabled) return@setOnClickListener
                val index = absoluteAdapterPosition
                if (index != RecyclerView.NO_POSITION) listener?.onCheckSubItem(
                    parentPosition,
                    index
                )
            }
            // Tapping the title reports the same check event as tapping the check button.
            binding.hiveConsentModeFormGroupItemTitle.setOnClickListener {
                if (!isEnabled) return@setOnClickListener
                val index = absoluteAdapterPosition
                if (index != RecyclerView.NO_POSITION) listener?.onCheckSubItem(
                    parentPosition,
                    index
                )
            }
            binding.hiveConsentModeFormGroupItemBtnMeatball.setOnClickListener {
                if (!isEnabled) return@setOnClickListener
                val index = absoluteAdapterPosition
                if (index != RecyclerView.NO_POSITION) listener?.onDetailSubItem(
                    parentPosition,
                    index
                )
            }
        }

        private fun setDrawable(view: AppCompatImageView, attrResId: Int) {
            val context = view.context
            val typedValue = TypedValue()
            // Resolves the theme attribute to a drawable resource, so the actual images come from
            // the current theme.
            context.theme.resolveAttribute(attrResId, typedValue, true)
            view.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    typedValue.resourceId
                )
            )
        }

        private fun updateUiState(isChecked: Boolean, isEnabled: Boolean) {
            binding.apply {
                // Disabled rows are drawn at 60% opacity and get the disabled detail icon. The
                // check icon depends only on isChecked.
                val alpha = if (isEnabled) 1.0f else 0.6f

                hiveConsentModeFormGroupItemBtnCheck.alpha = alpha
                hiveConsentModeFormGroupItemTitle.alpha = alpha
                hiveConsentModeFormGroupItemBtnMeatball.alpha = alpha

                if (isEnabled) {
                    setDrawable(
                        hiveConsentModeFormGroupItemBtnMeatball,
                        R.attr.hiveConsentModeButtonMeatball
                    )
                } else {
                    setDrawable(
                        hiveConsentModeFormGroupItemBtnMeatball,
                        R.attr.hiveConsentModeButtonMeatballDisable
                    )
                }
                if(isChecked){
                    setDrawable(
                        hiveConsentModeFormGroupItemBtnCheck,
                        R.attr.hiveConsentModeButtonCheckOn
                    )
                } else {
                    setDrawable(
                        hiveConsentModeFormGroupItemBtnCheck,
                        R.attr.hiveConsentModeButtonCheckOff
                    )
                }
            }
        }

        fun bind(item: ConsentFormUiModel.Item) {
            binding.apply {
                hiveConsentModeFormGroupItemTitle.text = item.title
                // Every row uses the adapter-wide enabled flag, not a per-item value.
                updateUiState(item.isChecked, this@ConsentModeFormGroupSubItemsUi.isEnabled)
            }
        }
    }

    fun updateItems(newItems: List<ConsentFormUiModel.Item>, parentPosition: Int, isEnabled: Boolean) {
        this.items = newItems
        this.parentPosition = parentPosition
        this.isEnabled = isEnabled
        // The whole list is redrawn, because any of the three stored values can affect every row.
        notifyDataSetChanged()
    }
}
