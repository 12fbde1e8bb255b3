/*
 * Carries one order's id, info string, amount and integer type.
 */
package com.drarador.card.model

data class OrderInfoVO(
    val order_info: String,
    val order_id: String,
    val order_amount: String,
    val order_type: Int
)
