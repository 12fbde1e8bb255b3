/*
 * Single-field value whose is_platform_user flag is typed as Int, not Boolean.
 */
package com.drarador.card.model

data class VerCodeVO(
    val is_platform_user: Int
)
