/*
 * Reads calendar fields from a Date in the default time zone and formats dates with
 * SimpleDateFormat in the default locale. Each call builds a new Calendar or formatter, so no
 * state is shared between calls.
 */
package com.drarador.card.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeUtil {
    private fun field(date: Date, field: Int): Int = Calendar.getInstance().apply { time = date }.get(field)

    fun getYearOfDate(date: Date): Int = field(date, Calendar.YEAR)

    // 1 = January.
    fun getMonthOfYear(date: Date): Int = field(date, Calendar.MONTH) + 1

    /**
     * One-based: for example, 31 for the last day of March.
     */
    fun getDayOfMonth(date: Date): Int = field(date, Calendar.DAY_OF_MONTH)

    fun formatDateTimetoString(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    // Reformats a server time such as "2021-06-30 23:59:59"; pattern "yyyy-MM-dd" gives "2021-06-30".
    fun formatDateTimetoString(dateTime: String?, pattern: String): String =
        formatDateTimetoString(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime), pattern)
}
