/*
 * A view that renders a model of type T through update.
 */
package com.fentania.module_adapter.base

interface IModuleView<in T> {

    fun update(model: T)

}
