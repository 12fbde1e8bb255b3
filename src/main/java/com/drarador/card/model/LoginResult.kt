/*
 * Mutable outcome flag, false by default, with an optional nullable message.
 */
package com.drarador.card.model

class LoginResult {
    var isResult = false
    var msg: String? = null
}
