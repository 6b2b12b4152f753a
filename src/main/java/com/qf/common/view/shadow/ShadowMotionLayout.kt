/*
 * A MotionLayout that draws a rounded background, shadow and optional triangle through a private
 * ShadowHelper configured from the layout's XML attributes.
 */
package com.qf.common.view.shadow

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.motion.widget.MotionLayout

class ShadowMotionLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    private val shadow = ShadowHelper(this)

    init {
        shadow.initAttr(attrs, defStyleAttr)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shadow.onAttachedToWindow()
    }

    /**
     * The helper paints first, so the background lies beneath every child.
     */
    override fun dispatchDraw(canvas: Canvas) {
        shadow.drawShadow(canvas)
        super.dispatchDraw(canvas)
    }

}
