/*
 * Carries the goods shown in the two-column grid row.
 */
package com.drarador.card.home.views

import com.drarador.card.model.HomePageInfoVO

data class ModuleIndexNormalModel(val list:List<HomePageInfoVO.Goods>)
