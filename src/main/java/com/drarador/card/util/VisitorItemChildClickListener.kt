/*
 * On change, replaces the visitor at the tapped position in both the adapter and ziWoYouVO's
 * peoples list. This relies on the two lists sharing one order, which the add listener keeps.
 */
package com.drarador.card.util

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.adapter.VisitorAdapter
import com.drarador.card.model.ZiWoYouVO

/**
 * Edits an existing visitor row. The dialog opens with the tapped row's name and ID card.
 */
internal class VisitorItemChildClickListener(
    val update: VisitorInfoUpdate, val visitorAdapter: VisitorAdapter
) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        DialogUtils.showVisitorDialog(
            update.observer.step.listener.activity,
            visitorAdapter.data[position].link_man,
            visitorAdapter.data[position].link_credit_no,
            object : VisitorInfoChangeListener {
                override fun VisitorInfoAdd(visitorVO: ZiWoYouVO.People) {}

                override fun VisitorInfoChange(visitorVO: ZiWoYouVO.People) {
                    visitorAdapter.setData(position, visitorVO)
                    // Uses the adapter position as the peoples index, so the two lists must hold
                    // the same visitors in the same order.
                    update.observer.step.listener.ziWoYouVO.element.peoples[position] = visitorVO
                }
            }
        )
    }
}
