package com.drarador.card.util

import android.util.Base64

object Base64Util {
    // UTF-8 bytes of s in Base64, on one line (it is sent as a form value).
    fun encodeData(s: String): String = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)
}
