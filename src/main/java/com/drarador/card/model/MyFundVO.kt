package com.drarador.card.model

/**
 * 我的资金
 */
data class MyFundVO(
    val balance: String
)
