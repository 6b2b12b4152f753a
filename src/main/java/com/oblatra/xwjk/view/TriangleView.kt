/*
 * A fixed 16dp square view that fills a right triangle with the colour parsed from the hex string.
 * Its corners are at the top-right, top-left and bottom-right, so the diagonal edge runs from
 * top-left to bottom-right.
 */
package com.oblatra.xwjk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.SizeUtils

class TriangleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#49CBA9")
        }
    }
    /**
     * The path is built on first use in onDraw, from the size at that moment, and is never rebuilt
     * afterwards.
     */
    private val path by lazy {
        Path().apply {
            moveTo(width.toFloat(), 0f)
            lineTo(0f, 0f)
            lineTo(width.toFloat(), height.toFloat())
            close()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The parent's measure specs are overridden, so the view is always 16dp by 16dp.
        val dp2px = SizeUtils.dp2px(16f)
        this.setMeasuredDimension(dp2px, dp2px)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }
}
