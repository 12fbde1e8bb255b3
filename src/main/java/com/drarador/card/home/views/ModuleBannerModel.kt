package com.drarador.card.home.views

import com.drarador.card.model.HomePageInfoVO

/**
 * Carries the home page info for the banner. If it is null, no banner data is set.
 */
data class ModuleBannerModel(val homeInfo: HomePageInfoVO?)
