package com.drarador.card.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.util.MyPref
import com.drarador.card.util.WebUtils

/**
 * Goods cards of the home tabs (two per row); a tap opens the goods detail page, or login when
 * logged out.
 */
open class HomeGoodsAdapter : BaseQuickAdapter<HomePageInfoVO.Goods, BaseViewHolder>(R.layout.adapter_home_goods) {

    init {
        setOnItemClickListener { _, _, position -> openGoodsDetail(context, getItem(position)) }
    }

    override fun convert(holder: BaseViewHolder, item: HomePageInfoVO.Goods) {
        holder.bindGoods(item)
    }
}

/**
 * Fills an adapter_home_goods card; the image path is the stored prefix joined to img.
 */
internal fun BaseViewHolder.bindGoods(item: HomePageInfoVO.Goods) {
    Glide.with(itemView).load(MyPref.imagePath + item.img)
        .placeholder(R.drawable.ic_placeholder_logo)
        .diskCacheStrategy(DiskCacheStrategy.ALL).into(getView(R.id.iv_goods))
    setText(R.id.tv_goods_title, item.title)
    setText(R.id.tv_goods_brand, item.brand)
    setText(R.id.tv_goods_distance, item.distance)
    setText(R.id.tv_goods_price, "¥" + item.sell_price)
    setText(R.id.tv_goods_origin_price, "¥" + item.origin_price)
    getView<TextView>(R.id.tv_goods_origin_price).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
}

/**
 * Same page as the index banner cards; the context must be an Activity.
 */
internal fun openGoodsDetail(context: Context, item: HomePageInfoVO.Goods) {
    WebUtils.gotoUrlPage(context as Activity, "https://h5.shop.example/#/detaile?good_id=" + item.id)
}
