/*
 * Carries the goods the banner row shows, one per page.
 */
package com.drarador.card.home.views

import com.drarador.card.model.HomePageInfoVO

data class ModuleIndexBannerModel(val list:List<HomePageInfoVO.Goods>)
