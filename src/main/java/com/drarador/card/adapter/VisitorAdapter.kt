/*
 * Binds each visitor to a row that shows the contact name and the identity credential number, with
 * no click handling or paging.
 */
package com.drarador.card.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.model.ZiWoYouVO

class VisitorAdapter : BaseQuickAdapter<ZiWoYouVO.People, BaseViewHolder>(R.layout.item_visitor_info) {
    override fun convert(holder: BaseViewHolder, item: ZiWoYouVO.People) {
        holder.setText(R.id.tv_visitor_name, item.link_man)
        holder.setText(R.id.tv_visitor_id_card, item.link_credit_no)
    }
}
