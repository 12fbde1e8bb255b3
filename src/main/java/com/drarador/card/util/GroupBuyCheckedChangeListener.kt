/*
 * Reprices the goods dialog when a check box toggles. Checking it passes the dialog's price, VIP
 * and fund views, the displayed goods count and the shared price and group text to
 * DialogUtils.countHappy. Unchecking it recomputes the plain price from the unit price and the
 * count held in goodsNumVar.
 */
package com.drarador.card.util

import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import com.drarador.card.R
import kotlin.jvm.internal.Ref

internal class GroupBuyCheckedChangeListener(
    private val activity: AppCompatActivity,
    private val dialog: View,
    private val goodsId: String,
    private val groupText: Ref.ObjectRef<String>,
    private val groupBuy: Int,
    private val price: Ref.ObjectRef<String>,
    private val skuId: String,
    private val goodsPrice: String,
    private val goodsNumVar: Ref.IntRef
) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // In this branch the count comes from the tvGoodsNum text, not from goodsNumVar, so both
        // must hold the same quantity for the two branches to price alike.
        if (isChecked) {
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
        } else {
            price.element = MathUtils.getNoMoreThanTwoDigits(
                goodsPrice.toDouble() *
                        goodsNumVar.element
            )
            // The label is the price string followed by groupText.
            dialog.findViewById<TextView>(R.id.tv_price).text =
                price.element + groupText.element
        }
    }
}
