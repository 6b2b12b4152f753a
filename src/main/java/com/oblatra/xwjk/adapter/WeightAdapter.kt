/*
 * Draws a ruler-like scale with one tick per 0.1 value step and taller ticks on whole numbers.
 * Binding sizes each row's line view from its list value through isLong.
 */
package com.oblatra.xwjk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.oblatra.xwjk.R

class WeightAdapter(private val context: Context, private val isHeight: Boolean) :
    RecyclerView.Adapter<WeightAdapter.BaseViewHolder>() {
    /**
     * Dividing integers by ten gives 0.1 steps, so height covers 50.0 to 250.0 (2001 items) and
     * weight covers 0.0 to 250.0 (2501 items).
     */
    val list: MutableList<Float> = if (isHeight)
        (500..2500).map { it / 10.0f }.toMutableList()
    else (0..2500).map { it / 10.0f }.toMutableList()

    /**
     * The pixel sizes are worked out once, on first use during binding.
     */
    private val longHeight: Int by lazy { SizeUtils.dp2px(14f) }
    private val shortHeight: Int by lazy { SizeUtils.dp2px(6f) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_weight_setup, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val lineView = holder.lineView
        val layoutParams = lineView.layoutParams
        // Height is set on both branches so a recycled holder never keeps a previous row's tick
        // length; for example, 50.0 gets the long tick and 50.5 the short one.
        if (isLong(list[position])) layoutParams.height = longHeight
        else layoutParams.height = shortHeight
        lineView.layoutParams = layoutParams
    }


    override fun getItemCount() = list.size

    inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lineView = itemView.findViewById<View>(R.id.lineView)
    }

    // Whole values get the long tick mark
    fun isLong(item: Float): Boolean = item % 1 == 0.0f
}
