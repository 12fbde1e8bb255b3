package com.drarador.card.model

/**
 * All four values are required; total_achieve and can_withdraw are Floats, the others Strings.
 */
data class MyHappyVO (
    val is_channel_user: String,
    val available_total: String,
    val total_achieve: Float,
    val can_withdraw: Float,
)
