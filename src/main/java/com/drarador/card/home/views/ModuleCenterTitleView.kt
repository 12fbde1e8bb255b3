/*
 * Shows a centered heading row: its text view is looked up once when the view is built, and each
 * onChanged call copies the model's title into it.
 */
package com.drarador.card.home.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.R

class ModuleCenterTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<ModuleCenterTitleModel>(context, attrs) {
    val tvRecommendTitle = findViewById<TextView>(R.id.tvRecommendTitle)
    override fun onChanged(model: ModuleCenterTitleModel) {
        super.onChanged(model)
        // A null title leaves the text view empty.
        tvRecommendTitle.text = model.title
    }
    override fun getLayoutId(): Int {
        return R.layout.item_type_title_center
    }
}
