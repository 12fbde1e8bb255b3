/*
 * Immutable lookup result whose text fields and nested lat/lng pair are all strings.
 */
package com.drarador.card.model

data class LonLatGetVO(
    val comprehension: String,
    val confidence: String,
    val level: String,
    val location: Location,
    val precise: String
) {
    data class Location(
        val lat: String,
        val lng: String
    )
}
