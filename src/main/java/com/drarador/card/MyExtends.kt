/*
 * Adds small extension helpers: a string's last character, a writable left padding on views, and a
 * string's first character.
 */
package com.drarador.card

import android.view.View

/**
 * Throws on an empty string, since the index length - 1 is then -1.
 */
val String.lastChar: Char
    get() = this[this.length - 1]

var View.padLeft: Int
    get() = this.paddingLeft
    set(value) {
        setPadding(value, this.paddingTop, this.paddingRight, this.paddingBottom)
    }

fun String.firstElement(): String {
    // An empty string yields an empty result instead of throwing.
    return if (this.isNotEmpty()) this[0].toString() else ""
}
