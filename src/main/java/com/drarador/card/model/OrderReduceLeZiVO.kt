/*
 * Holds a single float deduction amount for an order.
 */
package com.drarador.card.model

data class OrderReduceLeZiVO(
    //减免金额
    val deduction_amount: Float
)
