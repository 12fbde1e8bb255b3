package com.fentania.nestedceiling.widget

import android.view.View
import com.drarador.card.R

/**
 * Stands in for the nested-ceiling module's NestedCeilingHelper (not in the tree): a tagged
 * container that sits in a NestedParentRecyclerView is measured as high as the parent's visible
 * area, so once the parent has scrolled to its end the container fills it and its inner
 * NestedChildRecyclerView takes over the scrolling.
 */
object NestedCeilingHelper {

    @JvmStatic
    fun setNestedChildContainerTag(view: View) {
        view.setTag(R.id.nested_child_item_container, true)
    }

    @JvmStatic
    fun wrapContainerMeasureHeight(view: View, heightSpec: Int): Int {
        val parent = view.parent
        if (parent !is NestedParentRecyclerView || view.getTag(R.id.nested_child_item_container) != true) {
            return heightSpec
        }
        return View.MeasureSpec.makeMeasureSpec(
            parent.measuredHeight - parent.paddingTop - parent.paddingBottom, View.MeasureSpec.EXACTLY
        )
    }
}
