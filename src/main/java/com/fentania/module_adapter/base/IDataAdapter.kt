/*
 * Contract for a positional item list that supports bulk insert, removal and change notification.
 */
package com.fentania.module_adapter.base

interface IDataAdapter {

    val count: Int

    fun getItem(position: Int): Any?

    //内容更新和列表更新
    fun addAll(index: Int, listData: List<Any>, clear: Boolean)
    fun remove(position: Int)
    fun notifyDataSetChange()

}
