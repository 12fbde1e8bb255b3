/*
 * BenefitVO is itself a mutable list of BenefitItemVO entries, and each entry is Serializable.
 */
package com.drarador.card.model

import java.io.Serializable

class BenefitVO : ArrayList<BenefitVO.BenefitItemVO>() {
    data class BenefitItemVO(
        val content: String,
        val create_time: String,
        val id: String,
        val img_url: String,
        val market_price: String,
        val name: String,
        val update_time: String,
        val zhiele_price: String,
        var appointment: String,
        val type:String,
        val cost_price:String,
        val profit:String
    ):Serializable

    /**
     * Delegates to removeAt, returns the removed item, and throws on an out-of-range index.
     */
    fun remove_2(i: Int): BenefitVO.BenefitItemVO {return removeAt(i)}
}
