/*
 * Immutable place record whose longitude and latitude are held as strings.
 */
package com.drarador.card.model

data class LocVO(
    val name: String,
    val address: String,
    val longitude: String,
    val latitude: String
)
