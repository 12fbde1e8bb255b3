/*
 * Wraps a single Int is_alert value inside a nested info object.
 */
package com.drarador.card.model

data class UserAlertVO(
    val info: Info
) {
    data class Info(
        val is_alert: Int
    )
}
