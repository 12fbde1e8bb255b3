/*
 * The benefit list extends ArrayList of MyBenefitVOItem, so callers can index and iterate it
 * directly.
 */
package com.drarador.card.model

/**
 * 我的福利列表
 */
class MyBenefitVO : ArrayList<MyBenefitVO.MyBenefitVOItem>(){
    /**
     * Every field of an item is a non-null String.
     */
    data class MyBenefitVOItem(
        val create_time: String,
        val id: String,
        val update_time: String,
        val user_id: String,
        val welfare_id: String,
        val welfare_nanme: String
    )
}
