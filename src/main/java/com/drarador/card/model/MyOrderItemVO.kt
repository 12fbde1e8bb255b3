/*
 * Models a list of orders with amount, category, title, timing, expiry and status.
 */
package com.drarador.card.model

/**
 * Extends ArrayList, so the object itself is the list of items.
 */
class MyOrderItemVO : ArrayList<MyOrderItemVO.MyOrderItemVOItem>() {
    data class MyOrderItemVOItem(
        val amount: String,
        val category: Int,
        val category_name: String,
        val description: String,
        val order_time: String,
        val title: String,
        //过期时间
        val expire_time: String,
        //是否已过期
        val expire_status: Int,
        val status: Int,
        val id: String
    )
}
