/*
 * Wraps one ForApp value under the for_app property.
 */
package com.drarador.card.model

data class GoodsAttrX(
    val for_app: ForApp
)
