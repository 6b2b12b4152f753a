/*
 * A base decoration that, after the items are drawn, passes each attached child of a
 * LinearLayoutManager list to drawTickMark with its adapter position and the centre of its bounds,
 * so subclasses only choose what to paint. Other layout managers and empty lists draw nothing.
 */
package com.oblatra.xwjk.view

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class TickMarkItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * An anti-aliased, horizontally centred paint for subclasses, so text drawn at centerX is
     * centred on the item.
     */
    val textPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
        }
    }

    /**
     * This runs after the children draw, so the marks appear above them.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val children = parent.childCount
            if (children > 0) {
                var index = 0
                do {
                    val currentView = parent.getChildAt(index)
                    // The centre comes from layout bounds, for example left 200 and width 100 give
                    // 250.
                    val centerX = (currentView.left + currentView.width / 2f)
                    val centerY = (currentView.top + currentView.height / 2f)
                    val position = layoutManager.getPosition(currentView)
                    drawTickMark(c, currentView, position, centerX, centerY)
                    index++
                } while (index < children)
            }
        }
    }

    /**
     * 画刻度
     * @param c Canvas
     * @param itemView View
     * @param position Int
     * @param centerX Float
     * @param centerY Float
     */
    abstract fun drawTickMark(
        c: Canvas, itemView: View, position: Int, centerX: Float, centerY: Float
    )
}
