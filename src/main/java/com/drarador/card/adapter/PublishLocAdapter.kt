/*
 * Binds location results into list rows, putting each place's name and address into two text
 * views, with load-more support from the quick adapter library.
 */
package com.drarador.card.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.model.LocVO

class PublishLocAdapter :
    BaseQuickAdapter<LocVO, BaseViewHolder>(R.layout.adapter_public_loc),LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LocVO) {
        holder.setText(R.id.tvLocName,item.name)
        holder.setText(R.id.tvLocDetail,item.address)
    }
}
