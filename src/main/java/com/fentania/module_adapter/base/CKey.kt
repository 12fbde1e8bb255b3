/*
 * Value-equal key pairing a view class with an optional data class.
 */
package com.fentania.module_adapter.base

data class CKey(val viewClz: Class<*>, val dataClz: Class<*>? = null)
