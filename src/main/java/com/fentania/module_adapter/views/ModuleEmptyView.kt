package com.fentania.module_adapter.views

import android.content.Context
import android.util.AttributeSet

/**
 * Stands in for the module library's ModuleEmptyView (missing from the tree): blank, exactly as
 * high as its model says.
 */
class ModuleEmptyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<ModuleEmptyModel>(context, attrs) {

    private var rowHeight = 0

    override fun onChanged(model: ModuleEmptyModel) {
        super.onChanged(model)
        rowHeight = model.height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY))
    }
}
