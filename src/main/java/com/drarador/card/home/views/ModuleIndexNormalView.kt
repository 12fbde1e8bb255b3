/*
 * Shows goods in a two-column grid inside a row. Each onChanged call builds a fresh adapter and
 * grid layout manager for the row's RecyclerView and hands the model's list to the adapter.
 */
package com.drarador.card.home.views

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentania.module_adapter.views.AbsModuleView
import com.drarador.card.R
import com.drarador.card.adapter.HomeIndexNormalAdapter
import com.drarador.card.model.HomePageInfoVO

class ModuleIndexNormalView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AbsModuleView<ModuleIndexNormalModel>(context, attrs) {
    val rv_list = findViewById<RecyclerView>(R.id.rv_list)
    override fun onChanged(model: ModuleIndexNormalModel) {
        super.onChanged(model)
        val goodsList: List<HomePageInfoVO.Goods>? = model.list
        if (goodsList!=null){
            // A new adapter per call means the grid reflects only the latest model, and the
            // earlier adapter's state is dropped.
            val mIndexNormalAdapter = HomeIndexNormalAdapter()
            rv_list.layoutManager = GridLayoutManager(context, 2)
            rv_list.adapter = mIndexNormalAdapter
            mIndexNormalAdapter.setList(goodsList)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.item_home_index_normal
    }
}
