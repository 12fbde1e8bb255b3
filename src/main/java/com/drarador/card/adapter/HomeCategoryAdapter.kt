package com.drarador.card.adapter

import android.content.res.Resources
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.home.utils.dp2px

/**
 * The goods cards of a category section in one horizontal row, each card 140dp wide.
 */
class HomeCategoryAdapter : HomeGoodsAdapter() {

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        viewHolder.itemView.layoutParams.width = dp2px(Resources.getSystem(), 140F)
    }
}
