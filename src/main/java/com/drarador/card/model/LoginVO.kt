/*
 * Immutable login record of user id, user tag and invite code, none nullable.
 */
package com.drarador.card.model

data class LoginVO(
    val user_id: String,
    val user_tag: UserTag,
    val invite_code: String
)
