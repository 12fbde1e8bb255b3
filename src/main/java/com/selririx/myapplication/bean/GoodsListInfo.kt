/*
 * One entry in a multi-type goods list, holding either a goods item or an ad.
 */
package com.selririx.myapplication.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drarador.card.model.HomePageInfoVO

class GoodsListInfo :MultiItemEntity{
    var goods: HomePageInfoVO.Goods?=null
    /**
     * itemType returns currType, so setting currType picks the entry's kind. It starts as
     * TYPE_GOODS.
     */
    override val itemType: Int
        get() = currType
    var currType=TYPE_GOODS
    var ad:HomePageInfoVO.Recommend.Ad?=null

    companion object {
        const val TYPE_GOODS = 1//商品
        const val TYPE_AD = 2//广告
    }
}
