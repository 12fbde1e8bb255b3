/*
 * A data record carrying one order_id string as a required value.
 */
package com.drarador.card.model

data class LotteryDrawVO(
    val order_id: String
)
