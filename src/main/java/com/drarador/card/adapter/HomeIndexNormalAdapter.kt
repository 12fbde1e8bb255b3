package com.drarador.card.adapter

/**
 * The two-column goods cards of an index recommend section, same cards and tap as HomeGoodsAdapter.
 */
class HomeIndexNormalAdapter : HomeGoodsAdapter()
