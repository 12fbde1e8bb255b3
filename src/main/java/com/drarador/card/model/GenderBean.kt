/*
 * Supplies gender choices to the date-time options picker, with a mutable id and name.
 */
package com.drarador.card.model

import com.chivorn.datetimeoptionspicker.model.IPickerViewData

class GenderBean (
    var id : Long,
    var name : String
) : IPickerViewData{

    /**
     * The picker displays name verbatim, and id is never shown.
     */
    override fun getPickerViewText(): String {
        return name
    }
}
