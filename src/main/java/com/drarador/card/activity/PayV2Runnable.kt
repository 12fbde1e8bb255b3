/*
 * Requests a coffee payment for the saved user id with the goods number and count, observed by
 * PayV2Observer. A null in any of these throws before the request is sent.
 */
package com.drarador.card.activity

import com.drarador.card.network.MyApi
import com.drarador.card.util.MyPref

class PayV2Runnable(
    val activity: PlatformActivity,
    private val goodsNo: String?,
    private val goodsNum: String?
) : Runnable {
    override fun run() {
        MyApi.get().coffeePay(
            user_id = MyPref.userId!!,
            goods_no = goodsNo!!,
            count = goodsNum!!
        ).observe(activity, PayV2Observer(this))
    }
}
