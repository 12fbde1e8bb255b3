/*
 * Wraps Android version data: content, an Int forceUpdate, url, versionCode and versionName.
 */
package com.drarador.card.model

data class CheckVersionVO(
    val Android: And
) {
    data class And(
        val content: String,
        val forceUpdate: Int,
        val url: String,
        val versionCode: Int,
        val versionName: String
    )
}
