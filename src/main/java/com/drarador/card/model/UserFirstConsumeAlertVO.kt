/*
 * Holds one Int is_alert value at top level, with no nesting.
 */
package com.drarador.card.model

data class UserFirstConsumeAlertVO(
        val is_alert: Int
)
