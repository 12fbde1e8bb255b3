package com.drarador.card.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R

/**
 * One city name per cell of the city popup grid.
 */
class HomeCityAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_home_city) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_city, item)
    }
}
