package com.drarador.card.eventbus

// result is true when the order is paid (or needs no payment).
class WxPayEvent {
    var result: Boolean = false
}
