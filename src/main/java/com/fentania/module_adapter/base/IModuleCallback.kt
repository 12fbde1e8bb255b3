/*
 * Callbacks for a module item view: after creation, on binding an item, and after binding.
 */
package com.fentania.module_adapter.base

import android.view.View
import android.view.ViewGroup

interface IModuleCallback {

    fun onViewCreated(viewParent: ViewGroup, view: View, viewType: Int)

    fun onBind(view: View, item: Any, position: Int)
    fun onBindAfter(view: View, item: Any, position: Int)
}
