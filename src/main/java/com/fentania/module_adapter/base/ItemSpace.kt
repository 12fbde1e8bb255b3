/*
 * Item spacing: horizontal and vertical gaps, an edge margin and a top flag.
 */
package com.fentania.module_adapter.base

class ItemSpace(
        //item横向间距
        val spaceH: Int = 0,
        //item竖向间距
        val spaceV: Int = 0,
        //边距
        val edgeH: Int = 0,
        val hasTop: Boolean = false
)
