/*
 * Keeps its own list, which setData refills from the given items and then redraws every row;
 * subclasses bind rows from data.
 */
package com.syneno.ui.pager

import android.support.v7.widget.RecyclerView

/**
 * RecyclerView adapter over a list that setData replaces.
 */
abstract class BasePagerAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val data: MutableList<T> = ArrayList()

    open fun setData(data: List<T>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size
}
