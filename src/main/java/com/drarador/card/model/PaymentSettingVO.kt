/*
 * Lists payment options, each given by a name, code and description.
 */
package com.drarador.card.model

data class PaymentSettingVO(
    val data: List<Data>
) {
    data class Data(
        val name: String,
        val code: String,
        val desc: String
    )
}
