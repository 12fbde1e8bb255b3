/*
 * Holds the color that fills a fixed-height plain row.
 */
package com.drarador.card.home.views

import com.drarador.card.home.utils.MaterialColor

data class ModuleNormalItemModel(val color:MaterialColor)
