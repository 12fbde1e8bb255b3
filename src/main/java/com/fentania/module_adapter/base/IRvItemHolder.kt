/*
 * Exposes a list item's positions, its index within its group, and counts.
 */
package com.fentania.module_adapter.base

interface IRvItemHolder {

    val startPosition: Int

    val viewLayoutPosition: Int

    val layoutPosition: Int

    //当前view在组内的位置
    val groupPosition: Int
    val groupCount: Int

    val itemCount: Int
}
