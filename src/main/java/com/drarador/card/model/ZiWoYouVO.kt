/*
 * Pairs a contact's name, phone, credential number and credential type with a travel date and a
 * list of people, each with its own credential and name.
 */
package com.drarador.card.model

import java.util.ArrayList

data class ZiWoYouVO(
    val link_credit_no: String,
    val link_credit_type: Int,
    val link_man: String,
    val link_phone: String,
    val peoples: ArrayList<People>,
    val travel_date: String
) {
    /**
     * Here link_credit_type defaults to 0 when left out, while the outer class requires it.
     */
    data class People(
        val link_credit_no: String,
        val link_credit_type: Int = 0,
        val link_man: String
    )
}
