/*
 * Formats a Double or Float as text with exactly two decimals, rounding half up, so 2.5 becomes
 * "2.50".
 */
package com.drarador.card.util

import java.math.RoundingMode
import java.text.DecimalFormat

object MathUtils {
    fun getNoMoreThanTwoDigits(number: Double): String {
        // The pattern takes the default locale's symbols, so the decimal mark can be a comma.
        val df = DecimalFormat("0.00")
        // HALF_UP rounds to the nearest cent: 1.239 gives "1.24" and 19.9 * 3 (59.6999...) "59.70".
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(number)
    }
    fun getNoMoreThanTwoDigits(number: Float): String {
        val df = DecimalFormat("0.00")
        df.roundingMode = RoundingMode.HALF_UP
        return df.format(number)
    }
}
