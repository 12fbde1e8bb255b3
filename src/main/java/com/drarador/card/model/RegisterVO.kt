/*
 * Holds one field, a user id kept as a string.
 */
package com.drarador.card.model

data class RegisterVO(
    val user_id: String
)
