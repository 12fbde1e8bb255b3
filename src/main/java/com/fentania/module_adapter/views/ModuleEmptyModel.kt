package com.fentania.module_adapter.views

/**
 * Stands in for the module library's ModuleEmptyModel (missing from the tree): a blank row of
 * height px.
 */
data class ModuleEmptyModel(val height: Int, val tag: Any? = null)
