/*
 * Holds a list of Integral entries alongside count and paging values, all strings.
 */
package com.drarador.card.model

data class HappyVO(
    val available_num: String,
    val current_num: String,
    val integral_list: List<Integral>,
    val list_total: String,
    val page: String,
    val page_count: String,
    val total: String
) {
    /**
     * One entry of integral_list, with every field a string.
     */
    data class Integral(
        val amount: String,
        val create_time: String,
        val status: String,
        val title: String,
        val type: String
    )
}
