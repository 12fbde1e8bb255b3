package com.drarador.card.home.utils

/**
 * Stands in for the missing MaterialColor enum: the Material Design 500 shades, [color] as ARGB.
 */
enum class MaterialColor(argb: Long) {
    RED(0xFFF44336), PINK(0xFFE91E63), PURPLE(0xFF9C27B0), DEEP_PURPLE(0xFF673AB7),
    INDIGO(0xFF3F51B5), BLUE(0xFF2196F3), LIGHT_BLUE(0xFF03A9F4), CYAN(0xFF00BCD4),
    TEAL(0xFF009688), GREEN(0xFF4CAF50), LIGHT_GREEN(0xFF8BC34A), LIME(0xFFCDDC39),
    YELLOW(0xFFFFEB3B), AMBER(0xFFFFC107), ORANGE(0xFFFF9800), DEEP_ORANGE(0xFFFF5722),
    BROWN(0xFF795548), GREY(0xFF9E9E9E), BLUE_GREY(0xFF607D8B);

    val color: Int = argb.toInt()
}
