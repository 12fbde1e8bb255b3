/*
 * Envelope for a call's result: an optional payload, a numeric code and a description.
 */
package com.drarador.card.network

import androidx.annotation.Keep

@Keep
data class ApiResponse<T>(
        var returnData: T?,
        var returnCode: Int,
        var returnDesc: String?
)
