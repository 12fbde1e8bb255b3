package com.drarador.card.model

/**
 * Groups the five string fields of a pay request, its signature among them.
 */
data class WxPayRequestVO(
    val noncestr: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
)
