package com.galvivo.promotion.ui.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gap after each item but the last: horizontalGap to its right (a horizontal list),
 * verticalGap below it (a vertical list).
 */
class RecyclerViewDecoration(
    private val horizontalGap: Int,
    private val verticalGap: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) {
            outRect.right = horizontalGap
            outRect.bottom = verticalGap
        }
    }
}
