/*
 * A RelativeLayout that draws a rounded background, shadow and optional triangle through a public
 * ShadowHelper whose setters callers can use.
 */
package com.qf.common.view.shadow

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.RelativeLayout

class ShadowRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    val shadow = ShadowHelper(this)

    init {
        shadow.initAttr(attrs, defStyleAttr)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shadow.onAttachedToWindow()
    }

    /**
     * Painting before super.dispatchDraw keeps the background under the children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        shadow.drawShadow(canvas)
        super.dispatchDraw(canvas)
    }
}
