/*
 * Holds the details of one material item, as its own comments describe. Every field is a mutable
 * nullable String that starts at null, so each may be absent and callers must handle null,
 * including weight and builddate, which are kept as text.
 */
package com.drarador.card.model

/**
 * 物料详情
 */
class MaterialInfoResult  {
    /**
     * 包装码
     */
    var packagedcode: String? = null

    /**
     * 批次码
     */
    var batchcode: String? = null

    /**
     * 物料品名
     */
    var rawmaterialname: String? = null

    /**
     * 供应商
     */
    var suppliercode: String? = null

    var gid: String? = null

    /**
     * 条形码
     */
    var barcode: String? = null

    /**
     * 生产日期
     */
    var builddate: String? = null

    /**
     * 重量
     */
    var weight: String? = null

    var joinstr: String? = null
}
