/*
 * Callback for when a visitor card's person data is changed or newly added.
 */
package com.drarador.card.util

import com.drarador.card.model.ZiWoYouVO

interface VisitorInfoChangeListener {

    /**
     * 访客卡信息改变
     *
     * @param visitorVO
     */
    fun VisitorInfoChange(visitorVO: ZiWoYouVO.People)

    fun VisitorInfoAdd(visitorVO: ZiWoYouVO.People)
}
