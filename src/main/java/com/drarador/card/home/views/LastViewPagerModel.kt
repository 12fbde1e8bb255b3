package com.drarador.card.home.views

/**
 * An empty model with no fields, used only as the type parameter for LastViewPagerItemView.
 */
class LastViewPagerModel()
