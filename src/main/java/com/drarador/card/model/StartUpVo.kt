/*
 * Immutable holder whose single data field nests one record of strings plus a Long duration.
 */
package com.drarador.card.model

data class StartUpVo(
    val data: Data
) {
    data class Data(
        val create_time: String,
        val duration: Long,
        val id: String,
        val img_url: String,
        val is_delete: String,
        val link: String,
        val update_time: String
    )
}
