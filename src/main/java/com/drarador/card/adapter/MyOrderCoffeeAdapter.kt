/*
 * Binds order rows with title, description, price and expiry, labels an action button from the
 * order's expiry and payment state, and opens a web page for the order when a row is tapped. The
 * tap sends the chosen page address to PlatformActivity through the "url" extra.
 */
package com.drarador.card.adapter

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.model.MyOrderItemVO

class MyOrderCoffeeAdapter(private val activity: FragmentActivity) : BaseQuickAdapter<MyOrderItemVO.MyOrderItemVOItem, BaseViewHolder>(R.layout.adapter_order_coffee),LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MyOrderItemVO.MyOrderItemVOItem) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_description, item.description)
        // The amount is shown after a yuan sign, so amount 18 becomes "￥18".
        holder.setText(R.id.tv_price, "￥" + item.amount)

        holder.setText(R.id.tv_limit_time, String.format(context.getString(R.string.expire_time_to), item.expire_time))

        // Expiry takes precedence over payment status: an expired order always gets the grey
        // expired label, whatever its status.
        if (item.expire_status == 1){
            holder.setText(R.id.tv_use, context.resources.getString(R.string.expire))
            holder.setBackgroundResource(R.id.tv_use,R.drawable.bg_btn_grey)
        } else {
            // Statuses 1 to 4 are payment states on the accent background; status 5, already used,
            // turns grey like an expired order.
            when(item.status){
                1 -> {
                    holder.setText(R.id.tv_use, context.resources.getString(R.string.pay_not))
                    holder.setBackgroundResource(R.id.tv_use,R.drawable.bg_btn_accent_color)
                }
                2 -> {
                    holder.setText(R.id.tv_use, context.resources.getString(R.string.pay_already))
                    holder.setBackgroundResource(R.id.tv_use,R.drawable.bg_btn_accent_color)
                }
                3 -> {
                    holder.setText(R.id.tv_use, context.resources.getString(R.string.pay_process))
                    holder.setBackgroundResource(R.id.tv_use,R.drawable.bg_btn_accent_color)
                }
                4 -> {
                    holder.setText(R.id.tv_use, context.resources.getString(R.string.pay_fail))
                    holder.setBackgroundResource(R.id.tv_use,R.drawable.bg_btn_accent_color)
                }
                5 -> {
                    holder.setText(R.id.tv_use, context.resources.getString(R.string.use_already))
                    holder.setBackgroundResource(R.id.tv_use,R.drawable.bg_btn_grey)
                }
            }
        }


        // The listener is set again on every bind, so a recycled row always opens the order it
        // currently shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(activity, PlatformActivity::class.java)

                // Categories 4 and 2 open the exchange page, and category 4 also adds its category
                // parameter. Category 5 opens the order detail page, and any other category starts
                // the activity with no url extra.
                if(item.category == 4){
                    intent.putExtra("url","https://shop.example/#/coffeeExchange?order_id=" + item.id + "&category=4")
                } else if(item.category == 2){
                    intent.putExtra("url","https://shop.example/#/coffeeExchange?order_id=" + item.id)
                } else if(item.category == 5){
                    intent.putExtra("url","https://shop.example/#/orderDetaile?order_id=" + item.id)
                }

                activity.startActivity(intent)
            }

        })
    }
}
