/*
 * Tag record nested in UserInfoVO, with its start and end times kept as plain strings.
 */
package com.drarador.card.model

data class UserTag(
    val name: String,
    val tag_mark: String,
    val start_time: String,
    val end_time: String
)
