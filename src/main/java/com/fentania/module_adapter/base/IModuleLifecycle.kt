/*
 * Lifecycle hooks a module receives on bind and on view recycling.
 */
package com.fentania.module_adapter.base

interface IModuleLifecycle {

    fun onBind()
    fun onViewRecycled()

}
