/*
 * Internal adapter contract that exposes the ModuleAdapterDelegate backing an IModuleAdapter.
 */
package com.fentania.module_adapter.base

internal interface IModuleImplAdapter : IModuleAdapter {

    val delegate: ModuleAdapterDelegate

}
