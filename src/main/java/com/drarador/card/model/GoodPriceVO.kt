/*
 * Holds four price values for one good, each kept as a string.
 */
package com.drarador.card.model

data class GoodPriceVO(
    val member_price: String,
    val goods_pay_price: String,
    val sell_price: String,
    val pay_price: String
)
