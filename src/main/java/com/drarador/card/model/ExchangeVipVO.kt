/*
 * Holds one user's profile nested under user_info, with all fields non-null and every field except
 * user_tag a String.
 */
package com.drarador.card.model

data class ExchangeVipVO(
    val user_info: UserInfo
) {
    /**
     * Dates such as birthday and create_time stay raw Strings here, not parsed values.
     */
    data class UserInfo(
        val avatar_url: String,
        val birthday: String,
        val city: String,
        val create_time: String,
        val email: String,
        val gender: String,
        val inviter_code: String,
        val mobile: String,
        val nickname: String,
        val province: String,
        val update_time: String,
        val user_tag: UserTag
    )
}
