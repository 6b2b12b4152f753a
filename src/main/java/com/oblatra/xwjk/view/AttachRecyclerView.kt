/*
 * A RecyclerView that snaps the item nearest its snap point with a LinearSnapHelper and reports
 * which adapter position sits there. Each scroll step runs changeCenterIndex, which calls
 * onSelectSnapChangeListener only when the snapped position changes. When scrolling stops,
 * onScrollStateIdleListener receives the centre position. setCenterXyPro pads the list so the snap
 * point sits at a chosen fraction of its width or height, and scrollToPro uses that fraction to
 * bring a position into view before smooth-scrolling it onto that point. Snapping is set up in
 * onFinishInflate, so only inflated instances get it.
 */
package com.oblatra.xwjk.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

class AttachRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var isDragging = false
    var onScrollStateIdleListener: ((Int) -> Unit)? = null
    var onSelectSnapChangeListener: ((View?, Int) -> Unit)? = null
    /**
     * Fraction from 0 to 1 of the list's width or height where the snap point sits; it stays -1
     * until setCenterXyPro is called.
     */
    private var centerXyPro = -1F
    /**
     * Last position reported to onSelectSnapChangeListener, where -1 means none, so the first snap
     * view found is always reported.
     */
    private var selectPosition = -1
    var canScroll = true
    private val snapHelper by lazy { LinearSnapHelper() }
    /**
     * Upper bound on the fling velocity, in pixels per second, in either direction.
     */
    private val FLING_MAX_FLING = 8000
    /**
     * These factors multiply the fling velocity on each axis before the cap is applied.
     */
    var speedFactorX = 1F
    var speedFactorY = 1F

    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
    }

    private fun init() {
        snapHelper.attachToRecyclerView(this)
        // Padding from setCenterXyPro can fill the whole view, so items must stay drawn while they
        // scroll through the padded area.
        clipChildren = false
        clipToPadding = false

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    SCROLL_STATE_IDLE -> {
                        // The listener gets -1 when no snap view is found.
                        onScrollStateIdleListener?.invoke(getCenterPosition())
                    }

                    SCROLL_STATE_DRAGGING -> {
                        isDragging = true
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This recomputes on every scroll step, so a change is reported as soon as another
                // item becomes closest to the snap point, not only once scrolling stops.
                changeCenterIndex()
            }

        })
    }

    /**
     * With no snap view the position becomes -1, and the listener then gets null and -1 if an item
     * was selected before.
     */
    internal fun changeCenterIndex() {
        var currentPosition = -1
        var currentSnapView: View? = null
        val snapView = snapHelper.findSnapView(layoutManager)
        if (null != snapView) {
            currentSnapView = snapView
            currentPosition = layoutManager!!.getPosition(snapView)
        }
        if (selectPosition != currentPosition) {
            selectPosition = currentPosition
            onSelectSnapChangeListener?.invoke(currentSnapView, currentPosition)
        }
    }

    fun getCenterPosition(): Int {
        return snapHelper.findSnapView(layoutManager)?.run {
            layoutManager!!.getPosition(this)
        } ?: -1
    }

    /**
     * The padding is posted so the measured size is known. For example, width 1000 and xyPro 0.3
     * give padding 300 on the left and 700 on the right. The padded area then has zero width, so
     * its centre, and with it the snap point, is at x = 300.
     */
    fun setCenterXyPro(xyPro: Float) {
        centerXyPro = xyPro
        val layoutManager = layoutManager
        if (layoutManager is LinearLayoutManager) {
            post {
                if (layoutManager.orientation == HORIZONTAL) {
                    val pad = (measuredWidth * xyPro).toInt()
                    setPadding(pad, paddingTop, measuredWidth - pad, paddingBottom)
                } else {
                    val pad = (measuredHeight * xyPro).toInt()
                    setPadding(paddingLeft, pad, paddingRight, measuredHeight - pad)
                }
            }
        }
    }

    /**
     * This does nothing without children or a LinearLayoutManager. Every item is assumed to be the
     * size of the first child.
     */
    fun scrollToPro(position: Int, isAnim: Boolean = true) {
        if (childCount > 0 && layoutManager is LinearLayoutManager) {
            val layoutManager = layoutManager as LinearLayoutManager
            val isHor = layoutManager.orientation == HORIZONTAL
            // Stopping the scroll first keeps a running fling from fighting the new scroll.
            stopScroll()
            val viewMeasureWidthOrHeight =
                if (isHor) getChildAt(0).measuredWidth else getChildAt(0).measuredHeight
            // This jumps so the item starts half its size before the padded start, which puts its
            // centre on the snap point.
            val scrollToPosition = {
                layoutManager.scrollToPositionWithOffset(
                    position, -viewMeasureWidthOrHeight / 2
                )
                changeCenterIndex()
            }
            if (isAnim) {
                val hVOffset: Int //H V 偏移量
                val beAttacHVOffset: Int  //H V 要联动的偏移量
                val beAttacHVLength: Int //H V 要联动的值
                if (isHor) {
                    hVOffset = computeHorizontalScrollOffset() - paddingStart
                    beAttacHVOffset = hVOffset + measuredWidth
                    beAttacHVLength = measuredWidth
                } else {
                    hVOffset = computeVerticalScrollOffset() - paddingTop
                    beAttacHVOffset = hVOffset + measuredHeight
                    beAttacHVLength = measuredHeight
                }
                //不在要联动的范围内
                if (hVOffset > (position * viewMeasureWidthOrHeight) || (position * viewMeasureWidthOrHeight) > beAttacHVOffset) {
                    layoutManager.scrollToPositionWithOffset(
                        position, if ((position * viewMeasureWidthOrHeight) <= hVOffset) {
                            -(beAttacHVLength * centerXyPro).toInt()
                        } else {
                            (beAttacHVLength * (1 - centerXyPro)).toInt() - viewMeasureWidthOrHeight
                        }
                    )
                }
                // This is posted so the layout from the jump has run before the view is looked up.
                post {
                    val findViewByPosition = layoutManager.findViewByPosition(position)
                    if (findViewByPosition == null) {
                        scrollToPosition()
                    } else {
                        // This returns the x and y distances to the snap point, or null, in which
                        // case the code jumps instead.
                        snapHelper.calculateDistanceToFinalSnap(layoutManager, findViewByPosition)
                            ?.run {
                                smoothScrollBy(get(0), get(1))
                            } ?: scrollToPosition()
                    }
                }
            } else {
                scrollToPosition()
            }
        }
    }

    /**
     * Deferring the call lets the children be laid out, which scrollToPro needs.
     */
    fun scrollToProPost(position: Int, isAnim: Boolean = true) {
        post { scrollToPro(position, isAnim) }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // When canScroll is false the event is not handled here.
        return if (canScroll) super.onTouchEvent(e) else false
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Example: velocity 5000 with factor 2 becomes 10000 and is capped to 8000, while -5000
        // becomes -8000. Zero falls into the else branch and stays 0.
        val _velocityX: Int = if (velocityX > 0) {
            min((velocityX * speedFactorX).toInt(), FLING_MAX_FLING)
        } else {
            max((velocityX * speedFactorX).toInt(), -FLING_MAX_FLING)
        }
        val _velocityY: Int = if (velocityY > 0) {
            min((velocityY * speedFactorY).toInt(), FLING_MAX_FLING)
        } else {
            max((velocityY * speedFactorY).toInt(), -FLING_MAX_FLING)
        }
        return super.fling(_velocityX, _velocityY)
    }

}
