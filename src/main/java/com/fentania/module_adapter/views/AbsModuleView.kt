package com.fentania.module_adapter.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.fentania.module_adapter.base.IModuleView

/**
 * Stands in for the module library's AbsModuleView (missing from the tree): inflates
 * getLayoutId() into itself before subclass properties are set, and passes a model to onChanged
 * only when it is another model than the one shown.
 */
abstract class AbsModuleView<T> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IModuleView<T> {

    private var model: T? = null

    init {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this)
        }
    }

    open fun getLayoutId(): Int = 0

    override fun update(model: T) {
        if (this.model !== model) {
            this.model = model
            onChanged(model)
        }
    }

    open fun onChanged(model: T) {
    }
}
