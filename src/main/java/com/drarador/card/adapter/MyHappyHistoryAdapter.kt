/*
 * Binds point-history records into list rows with load-more support, turning each record's type
 * into a signed, colored amount and its status into a badge image.
 */
package com.drarador.card.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.model.HappyVO

class MyHappyHistoryAdapter : BaseQuickAdapter<HappyVO.Integral, BaseViewHolder>(R.layout.adapter_my_happy),LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: HappyVO.Integral) {
        holder.setText(R.id.tv_happy_title,item.title)
        holder.setText(R.id.tv_happy_date,item.create_time)

        // Type 1 is shown as a gain, so amount 20 becomes "+20" in red; type 2 is shown as a
        // spend, "-20" in green.
        if(item.type == "1"){
            holder.setText(R.id.tv_happy_num, "+" + item.amount)
            holder.setTextColor(R.id.tv_happy_num,context.resources.getColor(R.color.red_happy))
        }else if(item.type == "2"){
            holder.setText(R.id.tv_happy_num,"-" + item.amount)
            holder.setTextColor(R.id.tv_happy_num,context.resources.getColor(R.color.green_happy))
        }

        // Status 2 and 1 show the badge with the cash-out or freeze drawable; status 0 hides it,
        // so a recycled row does not keep an old badge.
        if(item.status == "2"){
            holder.setVisible(R.id.tv_happy_state,true)
            holder.setBackgroundResource(R.id.tv_happy_state,R.drawable.ic_happy_cash_out)
        }else if(item.status == "1"){
            holder.setVisible(R.id.tv_happy_state,true)
            holder.setBackgroundResource(R.id.tv_happy_state,R.drawable.ic_happy_freeze)
        }else if(item.status == "0"){
            holder.setVisible(R.id.tv_happy_state,false)
        }

        // Only the last row hides its divider; recycled rows must show it again
        if(holder.adapterPosition == itemCount - 1){
            holder.getView<View>(R.id.v_divider).visibility = View.GONE
        }else{
            holder.getView<View>(R.id.v_divider).visibility = View.VISIBLE
        }
    }
}
