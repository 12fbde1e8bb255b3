/*
 * Renders a mixed list in which each GoodsListInfo row gets its layout from its item type. Binding
 * and taps depend only on which of goods or ad is set. Goods rows reuse bindGoods and
 * openGoodsDetail from HomeGoodsAdapter.
 */
package com.drarador.card.adapter

import android.app.Activity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selririx.myapplication.bean.GoodsListInfo
import com.drarador.card.R
import com.drarador.card.util.WebUtils

/**
 * Goods cards (TYPE_GOODS) with full-width ads (TYPE_AD) between them. A goods tap opens its detail
 * page, an ad tap its link_url; both need login.
 */
class HomeGoodsAdapterWithAd(data: MutableList<GoodsListInfo>) :
    BaseMultiItemQuickAdapter<GoodsListInfo, BaseViewHolder>(data) {

    init {
        // Both types are registered before any row binds, and each layout must hold the view ids
        // that convert sets.
        addItemType(GoodsListInfo.TYPE_GOODS, R.layout.adapter_home_goods)
        addItemType(GoodsListInfo.TYPE_AD, R.layout.adapter_home_goods_ad)
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            // Both lets are checked, so the page that opens depends only on which of goods and ad
            // is non-null.
            item.goods?.let { openGoodsDetail(context, it) }
            item.ad?.let { WebUtils.gotoUrlPage(context as Activity, it.link_url) }
        }
    }

    override fun convert(holder: BaseViewHolder, item: GoodsListInfo) {
        item.goods?.let { holder.bindGoods(it) }
        item.ad?.let {
            Glide.with(context).load(it.link_img).placeholder(R.drawable.ic_placeholder_logo)
                .into(holder.getView(R.id.iv_ad))
            holder.setText(R.id.tv_ad_title, it.title)
        }
    }
}
