package com.drarador.card.adapter

/**
 * Stands in for the missing HomeIndexNormalAdapter: the two-column goods cards of an index
 * recommend section, same cards and tap as HomeGoodsAdapter.
 */
class HomeIndexNormalAdapter : HomeGoodsAdapter()
