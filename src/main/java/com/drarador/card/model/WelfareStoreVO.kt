/*
 * Holds a list of welfare stores as store items, each with its address, contact details, nullable
 * timestamps and the welfare id it belongs to.
 */
package com.drarador.card.model

import java.util.ArrayList

class WelfareStoreVO : ArrayList<WelfareStoreVO.WelfareStoreVOItem>() {
    data class WelfareStoreVOItem(
        val address: String,
        var appointment: String,
        val create_time: String?,
        val id: String,
        val name: String,
        val phone: String,
        val update_time: String?,
        val welfare_id: String
    )
}
