package com.fentania.module_adapter.base

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Stands in for the module library's public adapter face (IModuleAdapter, missing from the tree):
 * what a screen calls on a module adapter.
 */
interface IModuleAdapter {

    fun setItems(items: List<Any>)

    fun getGridLayoutManager(context: Context): GridLayoutManager

}
