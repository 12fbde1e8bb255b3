/*
 * Groups a page of invite entries with paging counters and totals; the income and invite-count
 * totals are strings, not numbers.
 */
package com.drarador.card.model

data class InviteHistoryVO(
    val invite_list: List<Invite>,
    val page: Int,
    val page_count: Int,
    val total: Int,
    val total_income: String,
    val total_invite_num: String
) {
    data class Invite(
        val income: String,
        val invite_time: String,
        val invite_user_nickname: String,
        val member_type: Int
    )
}
