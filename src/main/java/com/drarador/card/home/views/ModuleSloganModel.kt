/*
 * Carries a nullable list of slogans for the slogan view to display.
 */
package com.drarador.card.home.views

import com.drarador.card.model.HomePageInfoVO

data class ModuleSloganModel(
    val listSlogan: List<HomePageInfoVO.Slogan>?
)
