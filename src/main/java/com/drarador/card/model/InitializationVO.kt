/*
 * Immutable record nesting user and member details beside an image path, invite code and two
 * domains; all fields are non-null, so each must be supplied.
 */
package com.drarador.card.model

data class InitializationVO(
    val image_path: String,
    val invite_code: String,
    val user_info: UserInfo,
    val member_info: MemberInfo,
    val haiwei_domain: String,
    val tuan_domain: String,
) {
    data class UserInfo(
        val member_end: String,
        val member_start: String,
        val member_status: Int,
        val member_type: String,
    )

    /**
     * Times stay raw strings and is_delete stays an Int; nothing here parses them.
     */
    data class MemberInfo(
        val id: String,
        val name: String,
        val tag_mark: String,
        val valid_days: Int,
        val create_time: String,
        val update_time: String,
        val is_delete: Int,
        val start_time: String,
        val end_time: String,
    )
}
