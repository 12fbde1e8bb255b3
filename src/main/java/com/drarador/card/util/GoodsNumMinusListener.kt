/*
 * Handles the minus button of a goods quantity dialog: it lowers the shared count by one, down to
 * a floor of 1, and swaps the minus and plus icons between grey and black. It then refreshes the
 * count label and recomputes the total price from the unit price. Last, it hands the updated views
 * and values to DialogUtils.countHappy. The count and price are Ref holders, so any other code
 * holding the same Ref objects sees the new values.
 */
package com.drarador.card.util

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.drarador.card.R
import kotlin.jvm.internal.Ref

class GoodsNumMinusListener(
    private val goodsNumVar: Ref.IntRef,
    private val dialog: View,
    private val goodsMaxNum: Int,
    private val price: Ref.ObjectRef<String>,
    private val goodsPrice: String,
    private val activity: AppCompatActivity,
    private val goodsId: String,
    private val groupText: Ref.ObjectRef<String>,
    private val groupBuy: Int,
    private val skuId: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A click at count 1 does nothing: no icon, label or price update.
        if (goodsNumVar.element > 1) {
            goodsNumVar.element--
            if (goodsNumVar.element == 1) {
                dialog.findViewById<ImageView>(R.id.ivMinus).setImageResource(R.drawable.ic_minus_grey)
                // After a decrement from at least 2 the count is 1, so the plus icon turns grey
                // only when the maximum is also 1.
                if (goodsNumVar.element == goodsMaxNum) {
                    dialog.findViewById<ImageView>(R.id.ivPlus).setImageResource(R.drawable.ic_plus_grey)
                } else {
                    dialog.findViewById<ImageView>(R.id.ivPlus).setImageResource(R.drawable.ic_plus_black)
                }
            } else {
                // Above 1 the minus icon stays active, and the plus icon turns active: the count is
                // now below the maximum.
                dialog.findViewById<ImageView>(R.id.ivMinus).setImageResource(R.drawable.ic_minus_black)
                dialog.findViewById<ImageView>(R.id.ivPlus).setImageResource(R.drawable.ic_plus_black)
            }
            // The label must be set before countHappy is called, because countHappy reads the
            // count back from this same TextView.
            dialog.findViewById<TextView>(R.id.tvGoodsNum).text = "${goodsNumVar.element}"
            price.element =
                MathUtils.getNoMoreThanTwoDigits(goodsPrice.toDouble() * goodsNumVar.element)
            DialogUtils.countHappy(
                activity,
                dialog.findViewById<TextView>(R.id.tv_price),
                dialog.findViewById(R.id.cbVip),
                goodsId,
                dialog.findViewById<TextView>(R.id.tvGoodsNum).text.toString(),
                groupText.element,
                dialog.findViewById<TextView>(R.id.tvVipTip),
                dialog.findViewById(R.id.llVip),
                groupBuy,
                price.element,
                skuId,
                dialog.findViewById<CheckBox>(R.id.cbFund),
                dialog.findViewById<TextView>(R.id.tvFund),
                dialog.findViewById(R.id.llFund)
            )
        }
    }
}
