package com.drarador.card.eventbus

// Posted by PayUtils.aliPay with the map PayTask.payV2 returned and the order it was for.
class AliPayEvent {
    var result: Map<String, String>? = null
    var orderId: String? = null
    var orderType: Int = 0
}
