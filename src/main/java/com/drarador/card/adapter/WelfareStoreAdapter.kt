/*
 * Binds store rows with name, address and phone, and sets an order button whose label, background
 * and enabled state depend on the store's appointment value and on an adapter-wide appointment
 * flag. Taps on the button reach the library's child-click listener.
 */
package com.drarador.card.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.model.WelfareStoreVO

class WelfareStoreAdapter(private var isAppointment: Boolean) : BaseQuickAdapter<WelfareStoreVO.WelfareStoreVOItem, BaseViewHolder>(R.layout.adapter_welfare_store_info),LoadMoreModule {

    init {
        // Registers the order button so that taps on it are delivered to the child-click listener
        // set by the owner.
        addChildClickViewIds(R.id.tv_order)
    }

    /**
     * The new flag applies to later binds only; rows already on screen keep their button state
     * until they are rebound.
     */
    fun setIsAppointment(isAppointment: Boolean) {
        this.isAppointment = isAppointment
    }

    override fun convert(holder: BaseViewHolder, item: WelfareStoreVO.WelfareStoreVOItem) {
        holder.setText(R.id.tv_store_name, item.name)
        holder.setText(R.id.tv_store_address, String.format(context.getString(R.string.address_info), item.address))
        holder.setText(R.id.tv_store_contact, String.format(context.getString(R.string.contact_info), item.phone))

        when(item.appointment){
            "1" -> {
                // With the flag set, every order-now button is grey and disabled; otherwise it
                // uses the accent color and accepts taps.
                if(isAppointment){
                    holder.setText(R.id.tv_order,context.resources.getString(R.string.order_immediately))
                    holder.setBackgroundResource(R.id.tv_order,R.drawable.bg_btn_grey)
                    holder.setEnabled(R.id.tv_order,false)
                }else{
                    holder.setText(R.id.tv_order,context.resources.getString(R.string.order_immediately))
                    holder.setBackgroundResource(R.id.tv_order,R.drawable.bg_btn_accent_color)
                    holder.setEnabled(R.id.tv_order,true)
                }

            }
            "2" -> {
                // An already-ordered store is always disabled; only the colors swap, accent with
                // the flag set and grey without it.
                if(isAppointment){
                    holder.setText(R.id.tv_order,context.resources.getString(R.string.order_already))
                    holder.setBackgroundResource(R.id.tv_order,R.drawable.bg_btn_accent_color)
                    holder.setEnabled(R.id.tv_order,false)
                }else{
                    holder.setText(R.id.tv_order,context.resources.getString(R.string.order_already))
                    holder.setBackgroundResource(R.id.tv_order,R.drawable.bg_btn_grey)
                    holder.setEnabled(R.id.tv_order,false)
                }
            }
        }
    }

}
