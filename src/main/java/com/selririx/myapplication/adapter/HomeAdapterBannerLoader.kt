/*
 * Binds one XBanner page to a HomePageInfoVO.Goods entry. Glide loads the image, and the title,
 * brand, distance and price texts are copied into the page's TextViews. XBanner calls loadBanner
 * for each page it shows, so the inflated page layout must contain every view id looked up here,
 * or the text assignments fail.
 */
package com.selririx.myapplication.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selririx.myapplication.bean.HomeListInfo
import com.stx.xhb.androidx.XBanner
import com.drarador.card.R
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.util.MyPref

class HomeAdapterBannerLoader(
    private val holder: BaseViewHolder,
    private val adapter: HomeAdapter,
    private val item: HomeListInfo
) : XBanner.XBannerAdapter {

    override fun loadBanner(banner: XBanner, model: Any?, view: View, position: Int) {
        val goods = model as HomePageInfoVO.Goods
        val imageView = view.findViewById<ImageView>(R.id.iv_food)
        // The image URL is MyPref.getImagePath() followed by the goods img path. The placeholder
        // shows until the image loads, and DiskCacheStrategy.ALL keeps both the source and the
        // resized image on disk.
        Glide.with(adapter.context)
            .load(MyPref.getImagePath() + goods.img)
            .placeholder(R.drawable.ic_placeholder_logo)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
        view.findViewById<TextView>(R.id.tvGoods).text = goods.title
        view.findViewById<TextView>(R.id.tvBrand).text = goods.brand//品牌
        view.findViewById<TextView>(R.id.tvFoodDistance).text = goods.distance//距离
        view.findViewById<TextView>(R.id.tvFoodPrice).text = goods.sell_price
        view.findViewById<TextView>(R.id.tvFoodOriginPrice).text = goods.origin_price
        view.findViewById<TextView>(R.id.tvFoodDiscount).text = goods.discount
    }
}
