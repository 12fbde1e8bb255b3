package com.drarador.card.model

/**
 * All fields default to null. Dates use yyyyMMddHHmmss strings, e.g. 20171111053204.
 */
class TokenResult {
    /**
     * {"result":"0","msg":"success",
     * "tickettype":"goodsmanage",
     * "token":"<TOKEN>",
     * "begindate":"20171111053204","enddate":"20171112052704"}
     */
    var result: String? = null //	返回码
    var msg: String? = null //	错误信息
    var tickettype: String? = null //	票据类型
    var token: String? = null //票据
    var begindate: String? = null //有效期开始时间
    var enddate: String? = null //有效期结束时间
}
