/*
 * Holds an order's info and id as strings, plus an integer result.
 */
package com.drarador.card.model

data class GoodsOrderInfoVO(
    val order_info: String,
    val order_id: String,
    val direct_order_result: Int
)
