/*
 * Provides empty default implementations of every IModuleCallback hook, so a subclass overrides
 * only the hooks it needs.
 */
package com.fentania.module_adapter.base

import android.view.View
import android.view.ViewGroup

open class AbsModuleCallback : IModuleCallback {

    override fun onViewCreated(viewParent: ViewGroup, view: View, viewType: Int) {
    }

    override fun onBind(view: View, item: Any, position: Int) {
    }

    override fun onBindAfter(view: View, item: Any, position: Int) {
    }

}
