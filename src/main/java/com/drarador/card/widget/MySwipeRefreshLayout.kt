/*
 * Lets a SwipeRefreshLayout sit inside a horizontally scrolling parent: while a gesture stays
 * mainly horizontal the parent may intercept it, but once a move is mainly vertical this view
 * keeps the touch until the gesture ends.
 */
package com.drarador.card.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class MySwipeRefreshLayout : SwipeRefreshLayout {

    private var startX = 0
    private var startY = 0
    /**
     * Set by the first mostly vertical move; after that, horizontal moves no longer release the
     * touch to the parent until UP or CANCEL resets it.
     */
    private var beginScroll = false
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x.toInt()
                startY = ev.y.toInt()
                parent.requestDisallowInterceptTouchEvent(true);
            }
            MotionEvent.ACTION_MOVE -> {
                // 左右 滑动时 swipeRefresh不影响
                val curX = ev.x.toInt()
                val curY = ev.y.toInt()
                // Horizontal wins only when it beats vertical by more than 10 pixels: dx 30, dy 15
                // releases to the parent; dx 20, dy 15 counts as vertical.
                if(abs(curX - startX) > abs(curY - startY) + 10){
                    // 更偏向左右滑动时 允许父view控制滑动
                    if(!beginScroll){
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else{
                    // 更偏向上下滑动时 不允许父view控制滑动
                    beginScroll = true
                    parent.requestDisallowInterceptTouchEvent(true)
                }

            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
                beginScroll = false
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
                beginScroll = false
            }
        }

        // The event is always passed on, so refresh handling itself is unchanged.
        return super.dispatchTouchEvent(ev)
    }


}
