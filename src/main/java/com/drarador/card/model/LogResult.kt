/*
 * Mutable holder for a total count and a list of row beans; every field starts as null or zero
 * until assigned.
 */
package com.drarador.card.model

class LogResult {
    var total = 0
    /**
     * Stays null until assigned, so callers must check it before iterating.
     */
    var data: List<DataBean>? = null

    class DataBean {
        var gid: String? = null
        var builddate: String? = null
        var accountno: String? = null
        var printnumber = 0
        var barcode: String? = null
        var suppliercode: String? = null
        var rawmaterialname: String? = null
        var batchcode: String? = null
        var packagedcode: String? = null
        var weight: String? = null
        var _totalsize = 0
        var _identity = 0
    }
}
