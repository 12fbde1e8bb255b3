/*
 * Holds one page of entries, each with name, image URL, link, sort and status strings, together
 * with the paging counters kept alongside the list.
 */
package com.drarador.card.model

data class HomeIconVO(
    val data_list: List<Data>,
    val page_info: PageInfo
) {
    data class Data(
        val create_time: String,
        val id: String,
        val img_url: String,
        val is_delete: String,
        val is_sale: String,
        val name: String,
        val sort: String,
        val update_time: Any,
        val url: String
    )

    /**
     * The page positions are Ints, while data_count is a String.
     */
    data class PageInfo(
        val data_count: String,
        val page_current: Int,
        val page_max: Int,
        val page_next: Int,
        val page_prev: Int
    )
}
