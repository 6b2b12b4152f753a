/*
 * A ConstraintLayout that hands its rounded background, shadow and optional triangle to a private
 * ShadowHelper, which reads its attributes from the same XML as the layout.
 */
package com.qf.common.view.shadow

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class ShadowConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val shadow = ShadowHelper(this)

    init {
        shadow.initAttr(attrs, defStyleAttr)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shadow.onAttachedToWindow()
    }

    /**
     * The helper paints first, so the background and shadow sit beneath every child drawn by
     * super.dispatchDraw.
     */
    override fun dispatchDraw(canvas: Canvas) {
        shadow.drawShadow(canvas)
        super.dispatchDraw(canvas)
    }
}
