package com.galvivo.promotion.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that clips its children to rounded corners. setScaledCornerSize gives the radius on a
 * design base: cornerSize out of baseSize, scaled to this view's width (axis 1) or height (axis 0).
 */
open class RoundedCornerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var axis = 1
    private var baseSize = 0f
    private var cornerSize = 0f
    private val path = Path()

    fun setScaledCornerSize(axis: Int, baseSize: Float, cornerSize: Float) {
        this.axis = axis
        this.baseSize = baseSize
        this.cornerSize = cornerSize
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (baseSize <= 0f) {
            super.dispatchDraw(canvas)
            return
        }
        val radius = cornerSize * (if (axis == 1) width else height) / baseSize
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
