/*
 * A plain fixed-height row whose whole background is painted with the model's color on each
 * onChanged call.
 */
package com.drarador.card.home.views

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.FrameLayout

import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.home.utils.dp2px

class ModuleNormalItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
): AbsModuleView<ModuleNormalItemModel>(context, attrs) {
    init {

        // Full parent width and a height from dp2px of 100, using system rather than app
        // resources.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            dp2px(Resources.getSystem(), 100F)
        )
    }

    override fun onChanged(model: ModuleNormalItemModel) {
        super.onChanged(model)
        setBackgroundColor(model.color.color)
    }
}
