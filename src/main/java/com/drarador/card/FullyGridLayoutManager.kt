package com.drarador.card

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid for a RecyclerView inside a scrolling page: with wrap_content height, auto-measure lays out
 * every row, and the grid itself does not scroll, the page does.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically() = false
}
