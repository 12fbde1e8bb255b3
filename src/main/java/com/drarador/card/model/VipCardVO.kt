/*
 * VipCardVO is itself a mutable list of card items.
 */
package com.drarador.card.model

class VipCardVO : ArrayList<VipCardVO.VipCardVOItem>(){
    /**
     * Each entry's price is a String.
     */
    data class VipCardVOItem(
        val card_id: String,
        val card_name: String,
        val price: String,
        val status: String
    )
}
