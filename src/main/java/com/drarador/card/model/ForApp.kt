/*
 * Carries three non-null Strings, with isSingle stored as text rather than a Boolean.
 */
package com.drarador.card.model

data class ForApp(
    val custField: String,
    val isSingle: String,
    val supplier_id: String
)
