/*
 * Immutable welfare item record, with both prices and both timestamps held as unparsed strings.
 */
package com.drarador.card.model

data class WelfareInfoVO(
    val content: String,
    val create_time: String,
    val img_url: String,
    val id: String,
    val market_price: String,
    val name: String,
    val update_time: String,
    val zhiele_price: String
)
