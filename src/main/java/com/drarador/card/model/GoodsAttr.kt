/*
 * Wraps one GoodsAttrX value under the goods_attr property.
 */
package com.drarador.card.model

data class GoodsAttr(
    val goods_attr: GoodsAttrX
)
