/*
 * A horizontal list of category goods, shown in a RecyclerView.
 */
package com.drarador.card.home.views

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.R
import com.drarador.card.adapter.HomeCategoryAdapter

class ModuleCategoryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<ModuleCategoryModel>(context, attrs) {
    val recyclerView = findViewById<RecyclerView>(R.id.rv_list)

    override fun onChanged(model: ModuleCategoryModel) {
        super.onChanged(model)
        // Each model change creates a new adapter and a new layout manager, replacing the old
        // ones. The full goods list is then handed to the adapter.
        val adapter = HomeCategoryAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter.setList(model.list)
    }

    override fun getLayoutId(): Int = R.layout.item_type_list
}
