/*
 * Feeds a RecyclerView from a flat list of models. setItems replaces the list and redraws every
 * row, and getItemViewType asks the delegate for the registration index of each model's class. The
 * delegate then builds and fills the view for that index. Each holder tags its view with an object
 * that works out group figures on each read from the current list and layout position, so they
 * follow later setItems calls.
 */
package com.fentania.module_adapter.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Stands in for the module library's NormalModuleAdapter (missing from the tree): a flat list of
 * models, each shown by the view registered for its class on [delegate]. Every item view carries
 * its IRvItemHolder under MODULE_ADAPTER_ITEM_HOLDER_TAG; a group is a run of neighbouring items
 * with the same view type.
 */
class NormalModuleAdapter : RecyclerView.Adapter<NormalModuleAdapter.ModuleHolder>(), IModuleImplAdapter {

    public override val delegate = ModuleAdapterDelegate()

    private val items = mutableListOf<Any>()

    override fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * One span, so every item fills the whole row.
     */
    override fun getGridLayoutManager(context: Context): GridLayoutManager = GridLayoutManager(context, 1)

    override fun getItemCount(): Int = items.size

    /**
     * A model of a class never registered makes getViewTypeIndex throw here.
     */
    override fun getItemViewType(position: Int): Int = delegate.getViewTypeIndex(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleHolder =
        ModuleHolder(delegate.createView(parent, viewType))

    override fun onBindViewHolder(holder: ModuleHolder, position: Int) {
        delegate.bindView(holder.itemView, items[position])
    }

    inner class ModuleHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setTag(MODULE_ADAPTER_ITEM_HOLDER_TAG, object : IRvItemHolder {
                override val startPosition: Int
                    get() {
                        var start = this@ModuleHolder.layoutPosition
                        // Steps back while the item before has the same type; with types [0, 3, 3,
                        // 3], a holder at 2 or 3 gets start 1.
                        while (start > 0 && getItemViewType(start - 1) == itemViewType) start--
                        return start
                    }
                override val viewLayoutPosition: Int
                    get() = (itemView.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                override val layoutPosition: Int
                    get() = this@ModuleHolder.layoutPosition
                override val groupPosition: Int
                    get() = layoutPosition - startPosition
                override val groupCount: Int
                    get() {
                        var end = layoutPosition + 1
                        // Runs forward to the first position of another type or the list end; with
                        // types [0, 3, 3, 3], holders 1 to 3 get 4 - 1 = 3 and the one at 2 has
                        // groupPosition 1.
                        while (end < items.size && getItemViewType(end) == itemViewType) end++
                        return end - startPosition
                    }
                override val itemCount: Int
                    get() = items.size
            })
        }
    }
}
