/*
 * Binds each invited user's nickname, invite time and income to an adapter_invite_history row.
 */
package com.drarador.card.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarador.card.R
import com.drarador.card.model.InviteHistoryVO

/**
 * One invited user per row with the income it brought; pages in through loadMoreModule.
 */
class InviteHistoryAdapter : BaseQuickAdapter<InviteHistoryVO.Invite, BaseViewHolder>(R.layout.adapter_invite_history),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: InviteHistoryVO.Invite) {
        holder.setText(R.id.tv_invite_nickname, item.invite_user_nickname)
        holder.setText(R.id.tv_invite_time, item.invite_time)
        // The income string is shown as the server gives it, with a plus sign in front and no
        // number formatting.
        holder.setText(R.id.tv_invite_income, "+" + item.income)
    }
}
