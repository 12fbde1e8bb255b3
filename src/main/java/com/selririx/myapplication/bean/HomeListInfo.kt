/*
 * One row of the home page list, with currType choosing among eight row kinds. The class holds the
 * data fields that any of those kinds might need.
 */
package com.selririx.myapplication.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drarador.card.model.HomePageInfoVO

class HomeListInfo:MultiItemEntity {
    /**
     * itemType mirrors currType, which defaults to TYPE_CENTER_TITLE, so a row whose type is never
     * set reports itself as a centered title.
     */
    override val itemType: Int
        get() = currType
    var currType=TYPE_CENTER_TITLE
    var index_recommend_banner: List<HomePageInfoVO.Goods>? = null
    var index_recommend_normal:HomePageInfoVO.Goods?=null
    var url:String=""
    var recommend:HomePageInfoVO.Recommend?=null
    var listIndex:Int=0
    var banner:  List<HomePageInfoVO.Banner>?= null
    var slogan: List<HomePageInfoVO.Slogan>? = null
    var category_recommend: List<HomePageInfoVO.Goods>? = null
    var location:String=""
    var category_id:Int=0
    var title:String=""


    companion object {
        const val TYPE_CENTER_TITLE=1
        const val TYPE_LEFT_TITLE=2
        const val TYPE_DIVIDER=3
        const val TYPE_CONTENT_INDEX_CARD_BANNER=4
        const val TYPE_CONTENT_INDEX_NORMAL=5
        const val TYPE_CONTENT_CATEGORY=6
        const val HEARD_TYPE=7
        const val TYPE_VIEWPAGER=8

    }
}
