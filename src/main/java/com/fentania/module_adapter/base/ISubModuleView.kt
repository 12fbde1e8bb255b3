/*
 * Module view nested in a parent view; position lookups resolve through that parent.
 */
package com.fentania.module_adapter.base

interface ISubModuleView<in T> : IModuleView<T> {

    val parent: IModuleView<T>

}
