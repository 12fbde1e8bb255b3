/*
 * Pairs is_valid with remark, and both are plain strings, not booleans.
 */
package com.drarador.card.model

data class ExchangeCodeCheckVO(
    val is_valid: String,
    val remark: String
)
