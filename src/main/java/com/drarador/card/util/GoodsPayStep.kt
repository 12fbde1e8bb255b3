/*
 * Computes the dialog price from shared listener state, hands it and the dialog's views to
 * DialogUtils.countHappy, then starts two requests. The goods-attribute request and the
 * payment-settings request each get an observer built from this step, so those observers can reach
 * the same listener, dialog and activity.
 */
package com.drarador.card.util

import android.widget.TextView
import com.drarador.card.R
import com.drarador.card.network.MyApi

/**
 * The goods pay dialog's set-up, run on the UI thread once the dialog is shown.
 */
class GoodsPayStep(val listener: GoodsPayDialogOnShowListener) : Runnable {
    override fun run() = with(listener) {
        // Unit price times quantity: for example, 12.5 and 3 give 37.5, which passes through
        // getNoMoreThanTwoDigits. This must run before countHappy, which receives price.element.
        price.element = MathUtils.getNoMoreThanTwoDigits(goodsPrice.toDouble() * goodsNumVar.element)
        DialogUtils.countHappy(
            activity,
            dialog.findViewById(R.id.tv_price),
            dialog.findViewById(R.id.cbVip),
            goodsId,
            dialog.findViewById<TextView>(R.id.tvGoodsNum).text.toString(),
            groupText.element,
            dialog.findViewById(R.id.tvVipTip),
            dialog.findViewById(R.id.llVip),
            groupBuy,
            price.element,
            skuId,
            dialog.findViewById(R.id.cbFund),
            dialog.findViewById(R.id.tvFund),
            dialog.findViewById(R.id.llFund)
        )

        // Both observers use the activity as their lifecycle owner, so their results are delivered
        // only while the activity is active.
        MyApi.get().getGoodsAttr(
            goodsId, "full_params"
        )
            .observe(
                activity,
                GoodsAttrObserver(this@GoodsPayStep)
            )

        MyApi.get().paymentSettingList()
            .observe(activity, UnionPaySetup(this@GoodsPayStep))
    }
}
