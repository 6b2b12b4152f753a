/*
 * Paints a rounded-rectangle background for a host view, with an optional drop shadow, horizontal
 * gradient, outline and an upward triangle on the top edge. A host calls initAttr once while it is
 * constructed, onAttachedToWindow after it is attached, and drawShadow before drawing its own
 * content. initAttr builds the fill paint that later draws reuse; the setters change that paint or
 * the fields drawShadow reads, and none of them invalidates the view. With bgShadowParentClip the
 * shape is inset by the shadow radius to stay inside the view; otherwise it fills the bounds and
 * the parent is told not to clip.
 */
package com.qf.common.view.shadow

import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.oblatra.xwjk.R
import kotlin.math.max
import kotlin.math.min

class ShadowHelper(private val view: View) {
    private var bgShadowBgColor: Int = 0
    private var bgShadowBgEndColor: Int = 0
    private var bgShadowLineColor = 0
    private var bgShadowLineWidth = 1f
    private var bgShadowColor: Int = 0
    /**
     * Shadow size; the blur given to setShadowLayer is 0.8 of it, and in parent-clip mode it is
     * also the inset on every side.
     */
    private var bgShadowRadius: Float = 0f
    private var bgShadowDx: Float = 0f
    private var bgShadowDy: Float = 0f
    private var bgShadowRound: Float = 0f
    private var bgShadowParentClip: Boolean = false
    private var bgTriangleSize = 0f
    /**
     * Fraction of the width where the triangle starts, before drawShadow clamps it.
     */
    private var bgTriangleProX = 0f

    /**
     * Null until initAttr runs, and drawShadow draws nothing while it is null.
     */
    private var bgPaint: Paint? = null

    private val trianglePath by lazy {
        Path()
    }

    private val path: Path by lazy {
        Path()
    }

    /**
     * Stroke paint for the outline; its color and width are copied from the fields on each draw.
     */
    private val linePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }
    }

    fun initAttr(attrs: AttributeSet?, defStyleAttr: Int) {
        val ta: TypedArray =
            view.context.obtainStyledAttributes(attrs, R.styleable.BgShadowView, defStyleAttr, 0)
        bgShadowBgColor = ta.getColor(R.styleable.BgShadowView_bgShadowBgColor, 0)
        bgShadowBgEndColor = ta.getColor(R.styleable.BgShadowView_bgShadowBgEndColor, 0)
        // With no shadow color set, the shadow takes the background color.
        bgShadowColor = ta.getColor(R.styleable.BgShadowView_bgShadowColor, bgShadowBgColor)
        bgShadowLineColor = ta.getColor(R.styleable.BgShadowView_bgShadowLineColor,0)
        bgShadowLineWidth = ta.getDimension(R.styleable.BgShadowView_bgShadowLineWidth, 1f)
        bgShadowRadius = ta.getDimension(R.styleable.BgShadowView_bgShadowRadius, 0f)
        bgShadowRound = ta.getDimension(R.styleable.BgShadowView_bgShadowRound, 0f)
        bgShadowDx = ta.getDimension(R.styleable.BgShadowView_bgShadowDx, 0f)
        bgShadowDy = ta.getDimension(R.styleable.BgShadowView_bgShadowDy, 0f)
        bgTriangleSize = ta.getDimension(R.styleable.BgShadowView_bgTriangleSize, 0f)
        bgTriangleProX = ta.getFloat(R.styleable.BgShadowView_bgTriangleProX, 0f)
        bgShadowParentClip = ta.getBoolean(R.styleable.BgShadowView_bgShadowParentClip, false)
        ta.recycle()
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = bgShadowBgColor
            // No shadow layer when the radius is zero; a radius of 10 gives a blur of 8, offset by
            // dx and dy.
            if (bgShadowRadius > 0) {
                setShadowLayer(0.8F * bgShadowRadius, bgShadowDx, bgShadowDy, bgShadowColor)
            }
            style = Paint.Style.FILL
        }
    }

    /**
     * The parent is switched to a software layer on every attach, before any check, so the paint's
     * shadow layer is drawn in software. Clipping is turned off only when a visible shadow is set
     * and parent-clip mode is off, letting the shadow spill past the view's bounds.
     */
    fun onAttachedToWindow() {
        (view.parent as? ViewGroup)?.setLayerType(ViewGroup.LAYER_TYPE_SOFTWARE, null)
        if (bgShadowColor == 0 || bgShadowRadius <= 0 || bgShadowParentClip) {
            return
        }
        (view.parent as? ViewGroup)?.apply {
            clipChildren = false
            clipToPadding = false
        }
    }

    fun drawShadow(canvas: Canvas?) {
        canvas ?: return
        bgPaint ?: return
        // A background color of 0 turns off all drawing, the triangle included.
        if (bgShadowBgColor == 0) {
            return
        }
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        if (bgShadowParentClip) {
            // Example: width 200, height 100, radius 10, dx 2, dy 4, no triangle gives the rect
            // (8, 6, 188, 86); subtracting dx and dy lets the shadow, offset by dx and dy, land
            // back inside the inset.
            canvas.drawRoundRect(
                bgShadowRadius - bgShadowDx,
                bgShadowRadius - bgShadowDy + bgTriangleSize,
                width - bgShadowRadius - bgShadowDx,
                height - bgShadowRadius - bgShadowDy,
                bgShadowRound,
                bgShadowRound,
                bgPaint!!
            )
            // The translation is not undone, so the triangle and whatever the host draws next on
            // this canvas are shifted by -dx, -dy too; this lines the triangle's base up with the
            // rectangle's top.
            canvas.translate(-bgShadowDx, -bgShadowDy)
        } else {
            if (bgShadowBgEndColor != 0) {
                // A new gradient is set on every draw, running across the current width, and it
                // stays on the paint afterwards.
                bgPaint?.shader = LinearGradient(
                    0f, 0f, width, 0f, bgShadowBgColor, bgShadowBgEndColor, Shader.TileMode.CLAMP
                )
            }
            // The top starts at half the triangle size, leaving room above for the triangle's
            // peak.
            canvas.drawRoundRect(
                0f, bgTriangleSize / 2, width, height, bgShadowRound, bgShadowRound, bgPaint!!
            )
            if (bgShadowLineColor != 0) {
                linePaint.color = bgShadowLineColor
                linePaint.strokeWidth = bgShadowLineWidth
                canvas.drawRoundRect(0f, bgTriangleSize / 2, width, height, bgShadowRound, bgShadowRound, linePaint)
            }
        }
        // Upward-pointing triangle on the top edge, kept clear of the rounded corners
        if (bgTriangleSize > 0) {
            trianglePath.reset()
            // The start is kept at least bgShadowRound from both sides: width 200, proX 0.5, round
            // 8, size 20 gives min(108, 172) = 108, with the apex at x 118.
            val trianglePosX =
                min(width * bgTriangleProX + bgShadowRound, width - bgTriangleSize - bgShadowRound)
            // The base sits 1 below the rectangle's top so the two overlap; without parent clip
            // and with size 20, the base is at y 11 and the apex at y 1.
            trianglePath.moveTo(trianglePosX, (if (bgShadowParentClip) bgShadowRadius + bgTriangleSize / 2 else 0f) + bgTriangleSize / 2 + 1)
            trianglePath.rLineTo(bgTriangleSize / 2, -bgTriangleSize / 2)
            trianglePath.rLineTo(bgTriangleSize / 2, bgTriangleSize / 2)
            // A fill paint fills the open path as if it were closed, and the paint's shadow and
            // any gradient also apply to the triangle.
            canvas.drawPath(
                trianglePath, bgPaint!!
            )
            // The stroke follows the open path, so only the two slanted sides get an outline.
            if (bgShadowLineColor != 0) {
                canvas.drawPath(
                    trianglePath, linePaint
                )
            }
        }
    }

    /**
     * Setting 0 disables drawShadow; the shadow color stays as it was.
     */
    fun setShadowBgColor(bgColor: Int) {
        this.bgShadowBgColor = bgColor
        bgPaint?.color = bgColor
    }

    /**
     * The paint is rebuilt from the current fields so the new shadow layer applies; the old
     * paint's gradient is dropped until the next non-clip draw sets one again.
     */
    fun setShadowColor(shadowColor: Int) {
        this.bgShadowColor = shadowColor
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@ShadowHelper.bgShadowBgColor
            if (bgShadowRadius > 0) {
                setShadowLayer(0.8F * bgShadowRadius, bgShadowDx, bgShadowDy, bgShadowColor)
            }
            style = Paint.Style.FILL
        }
    }

    /**
     * A value of 0 turns the outline off from the next draw on.
     */
    fun setShadowLineColor(lineColor: Int) {
        this.bgShadowLineColor = lineColor
    }

    fun setShadowLineWidth(lineWidth: Float) {
        this.bgShadowLineWidth = lineWidth
    }
    
    /**
     * Read on the next draw as a fraction of the width.
     */
    fun setTriangleProX(proX: Float) {
        bgTriangleProX = proX
    }

    private fun drawPartPath(tl: Float, tr: Float, br: Float, bl: Float) {
        path.reset()
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        val maxOffset = min(width, height) / 2f
        // Corner radii clamped to [0, half the shorter side]
        val finalTl = min(max(tl, 0f), maxOffset)
        val finalTr = min(max(tr, 0f), maxOffset)
        val finalBr = min(max(br, 0f), maxOffset)
        val finalBl = min(max(bl, 0f), maxOffset)
        path.moveTo(width, finalTr)
        if (finalTr > 0) {
            path.rQuadTo(0f, -finalTr, -finalTr, -finalTr)
        } else {
            path.rLineTo(0f, -finalTr)
            path.rLineTo(-finalTr, 0f)
        }
        path.rLineTo(-(width - finalTr - finalTl), 0f)
        if (finalTl > 0) {
            path.rQuadTo(-finalTl, 0f, -finalTl, finalTl)
        } else {
            path.rLineTo(-finalTl, 0f)
            path.rLineTo(0f, finalTl)
        }
        path.rLineTo(0f, height - finalTl - finalBl)
        if (finalBl > 0) {
            path.rQuadTo(0f, finalBl, finalBl, finalBl)
        } else {
            path.rLineTo(0f, finalBl)
            path.rLineTo(finalBl, 0f)
        }
        path.rLineTo(width - finalBl - finalBr, 0f)
        if (finalBr > 0) {
            path.rQuadTo(finalBr, 0f, finalBr, -finalBr)
        } else {
            path.rLineTo(finalBr, 0f)
            path.rLineTo(0f, -finalBr)
        }
        path.rLineTo(0f, -(height - finalBr - finalTr))
        path.close()
    }
}
