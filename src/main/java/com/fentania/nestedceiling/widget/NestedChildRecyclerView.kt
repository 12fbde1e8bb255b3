package com.fentania.nestedceiling.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Stands in for the nested-ceiling module's NestedChildRecyclerView (not in the tree): a gesture
 * that starts on it tells the enclosing NestedParentRecyclerView to leave the drag to it; its
 * nested scrolling then moves the parent first (see NestedParentRecyclerView).
 */
class NestedChildRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            var p = parent
            while (p != null && p !is NestedParentRecyclerView) p = p.parent
            (p as? NestedParentRecyclerView)?.childTouched = true
        }
        return super.dispatchTouchEvent(ev)
    }
}
