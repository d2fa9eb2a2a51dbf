/*
 * Supplies a linear layout manager whose smoothScrollToPosition uses its own scroller, which moves
 * only as far as needed to bring the target into view and travels at a fixed 110 milliseconds per
 * inch of screen. The inner scroller borrows the outer manager's direction computation, so
 * orientation and reverseLayout are respected.
 */
package com.galvivo.promotion.ui

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SmoothScrollLinearLayoutManager(
    private val mContext: Context,
    orientation: Int,
    reverseLayout: Boolean,
) : LinearLayoutManager(mContext, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val linearSmoothScroller = AnySnappedSmoothScroller(mContext)
        linearSmoothScroller.targetPosition = position
        // Posting defers the start to the main thread's queue, so the scroll begins after the
        // current work instead of inside this call.
        Handler(Looper.getMainLooper()).post { startSmoothScroll(linearSmoothScroller) }
    }

    private inner class AnySnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        val MILLISECONDS_PER_INCH = 110f

        override fun getVerticalSnapPreference(): Int {
            // Snap-to-any leaves an already fully visible item in place and otherwise scrolls just
            // until it is in view.
            return SNAP_TO_ANY
        }

        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_ANY
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Example: at densityDpi 440 this gives 110/440 = 0.25 ms per pixel, so 1000 px takes
            // about 250 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegating to the outer manager gives the direction toward targetPosition for the
            // current orientation and layout direction.
            return this@SmoothScrollLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }
    }
}
