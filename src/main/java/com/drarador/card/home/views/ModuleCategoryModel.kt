package com.drarador.card.home.views

import com.drarador.card.model.HomePageInfoVO

/**
 * The list is handed unchanged to HomeCategoryAdapter.setList.
 */
data class ModuleCategoryModel(val list: List<HomePageInfoVO.Goods>)
