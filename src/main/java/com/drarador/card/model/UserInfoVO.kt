/*
 * Immutable user profile value that nests a UserTag record.
 */
package com.drarador.card.model

/**
 * Equality and copy() cover every field, including user_tag.
 */
data class UserInfoVO(
    val status: Int,
    val avatar: String,
    val birthday: String,
    val email: String,
    val gender: String,
    val location: String,
    val nickname: String,
    val phone: String,
    val member_end: String,
    val user_saved_amount: Double,
    val user_tag: UserTag
)
