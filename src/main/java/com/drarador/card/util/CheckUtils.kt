package com.drarador.card.util

object CheckUtils {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    // 18-character resident ID number: 17 digits and a check character (digit or X) that matches
    // the weighted sum of the first 17 (GB 11643).
    fun isIdCardNum(s: String): Boolean {
        if (!s.matches(Regex("\\d{17}[\\dXx]"))) return false
        val sum = WEIGHTS.indices.sumOf { WEIGHTS[it] * (s[it] - '0') }
        return CHECK_CODES[sum % 11] == s[17].uppercaseChar()
    }
}
