/*
 * A data class that wraps a read-only list of strings.
 */
package com.drarador.card.model

data class CityListVO(
    val list: List<String>
)
