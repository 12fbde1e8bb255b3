/*
 * Binds each order row of a paged list: the base adapter inflates adapter_order_other for every
 * row and passes that row's item to convert, and LoadMoreModule lets the list ask for further
 * pages when it reaches the end.
 */
package com.drarador.card.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.model.MyOrderItemVO

class MyOrderOtherAdapter() :
    BaseQuickAdapter<MyOrderItemVO.MyOrderItemVOItem, BaseViewHolder>(R.layout.adapter_order_other),
    LoadMoreModule {

    /**
     * Runs on every bind, including recycled rows, so every view is set again here; the four
     * strings go in unformatted.
     */
    override fun convert(holder: BaseViewHolder, item: MyOrderItemVO.MyOrderItemVOItem) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_description, item.description)
        holder.setText(R.id.tv_time, item.order_time)
        holder.setText(R.id.tv_amount, item.amount)

        // Only categories 1 and 3 set a label image; any other category clears the row's
        // iv_order_label.
        when(item.category){
            1 ->{
                holder.setImageResource(R.id.iv_order_label, R.drawable.ic_card_label)
            }
            3 ->{
                holder.setImageResource(R.id.iv_order_label, R.drawable.ic_oil_station_label)
            }
            else -> holder.setImageDrawable(R.id.iv_order_label, null)
        }
    }
}
