/*
 * An AppCompatImageView that draws a rounded background, shadow and optional triangle through a
 * private ShadowHelper configured by its own XML attributes.
 */
package com.qf.common.view.shadow

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ShadowImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(
    context, attrs, defStyleAttr
) {

    private val shadow = ShadowHelper(this)

    init {
        shadow.initAttr(attrs, defStyleAttr)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shadow.onAttachedToWindow()
    }

    /**
     * The background is painted before super.onDraw, so the image appears on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        shadow.drawShadow(canvas)
        super.onDraw(canvas)
    }
}
