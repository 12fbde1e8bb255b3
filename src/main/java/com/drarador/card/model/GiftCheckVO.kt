/*
 * Each status or type code sits beside its display name, and show_gifts is the only numeric field.
 */
package com.drarador.card.model

data class GiftCheckVO(
    val gifts_status: String,
    val show_gifts: Int,
    val gifts_status_name: String,
    val id: String,
    val status: String,
    val status_name: String,
    val type: String,
    val type_name: String,
    val user_id: String
)
