package com.drarador.card.util

import java.math.RoundingMode
import java.text.DecimalFormat

object MathUtils {
    fun getNoMoreThanTwoDigits(number: Double): String {
        val df = DecimalFormat("0.00")
        // FLOOR rounds toward negative infinity: 1.239 gives "1.23" and -1.231 gives "-1.24".
        df.roundingMode = RoundingMode.FLOOR
        return df.format(number)
    }
    fun getNoMoreThanTwoDigits(number: Float): String {
        val df = DecimalFormat("0.00")
        df.roundingMode = RoundingMode.FLOOR
        return df.format(number)
    }
}
