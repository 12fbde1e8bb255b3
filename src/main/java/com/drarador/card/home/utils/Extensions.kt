/*
 * Extension helpers for inflating layouts into a parent and for turning dp values into whole
 * pixels. Both dp overloads use the given context's resources, or the system resources when no
 * context is passed, and then hand off to dp2px.
 */
package com.drarador.card.home.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes res: Int, attachRoot: Boolean = false): View {
    // The parent supplies layout params to the inflated view, but the view is added to it only
    // when attachRoot is true.
    return LayoutInflater.from(context).inflate(res, this, attachRoot)
}

fun Int.dp(context: Context? = null): Int {
    return dp2px(context?.resources ?: Resources.getSystem(), this.toFloat())
}

fun Float.dp(context: Context? = null): Int {
    return dp2px(context?.resources ?: Resources.getSystem(), this)
}

fun dp2px(resources: Resources, dpVal: Float): Int {
    // The result is cut to an Int, not rounded: 10 dp at density 2.625 gives 26.25, which becomes
    // 26 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dpVal,
        resources.displayMetrics
    ).toInt()
}
