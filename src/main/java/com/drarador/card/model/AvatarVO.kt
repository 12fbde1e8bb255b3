/*
 * A data class that wraps a single avatar URL string.
 */
package com.drarador.card.model

data class AvatarVO(
    val avatar_url: String
)
