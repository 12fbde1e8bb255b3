/*
 * Binds each welfare item to an adapter_benefit row: its image with a placeholder while loading,
 * its name, both prices in yuan with the market price struck through, and a booking label. The
 * click listener is set once at construction and looks the item up by position when the row is
 * tapped.
 */
package com.drarador.card.adapter

import android.content.Intent
import android.graphics.Paint
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.activity.BenefitDetailForStoreActivity
import com.drarador.card.model.BenefitVO

/**
 * One welfare per row with its prices and whether it is booked already; a tap opens its store list
 * (BenefitDetailForStoreActivity, extra "benefit").
 */
class BenefitAdapter : BaseQuickAdapter<BenefitVO.BenefitItemVO, BaseViewHolder>(R.layout.adapter_benefit) {

    init {
        // getItem reads the current list at tap time, so the extra is whatever item holds that
        // position then.
        setOnItemClickListener { _, _, position ->
            context.startActivity(
                Intent(context, BenefitDetailForStoreActivity::class.java).putExtra("benefit", getItem(position))
            )
        }
    }

    override fun convert(holder: BaseViewHolder, item: BenefitVO.BenefitItemVO) {
        Glide.with(context).load(item.img_url).placeholder(R.drawable.ic_placeholder_logo)
            .into(holder.getView(R.id.iv_benefit_img))
        holder.setText(R.id.tv_benefit_name, item.name)
        holder.setText(R.id.tv_benefit_price, "¥" + item.zhiele_price)
        holder.setText(R.id.tv_benefit_market_price, "¥" + item.market_price)
        // ORs in the strike-through flag so the view's other paint flags stay set.
        holder.getView<TextView>(R.id.tv_benefit_market_price).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
        // "2" is booked, as in BenefitDetailForStoreActivity.
        holder.setText(
            R.id.tv_benefit_order,
            if (item.appointment == "2") R.string.order_already else R.string.order_immediately
        )
    }
}
