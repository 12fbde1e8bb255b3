package com.drarador.card.eventbus

// Posted before a WeChat or UnionPay payment starts, so the page knows which order to open after it.
class WxPayOrderIdEvent {
    var orderId: String? = null
    var orderType: Int? = null
}
