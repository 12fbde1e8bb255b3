package com.drarador.card.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    // Today in the given pattern.
    fun getFormatCurrentDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    // Whole days from start to end, both read with pattern.
    fun getDateDiff(start: String?, end: String, pattern: String): Long {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        return (format.parse(end).time - format.parse(start).time) / (24 * 60 * 60 * 1000L)
    }
}
