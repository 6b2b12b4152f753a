/*
 * An open AppCompatTextView that draws a rounded background, shadow and optional triangle through
 * a public ShadowHelper configured by its XML attributes.
 */
package com.qf.common.view.shadow

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class ShadowTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context, attrs, defStyleAttr
) {

    val shadow = ShadowHelper(this)

    init {
        shadow.initAttr(attrs, defStyleAttr)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        shadow.onAttachedToWindow()
    }

    /**
     * The background is painted before super.onDraw, so the text appears on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        shadow.drawShadow(canvas)
        super.onDraw(canvas)
    }

}
