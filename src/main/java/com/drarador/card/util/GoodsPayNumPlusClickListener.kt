/*
 * Raises the goods count in a purchase dialog by one, up to goodsMaxNum. It keeps the plus and
 * minus icons, the count label and the total price in step with the new count. The count and price
 * live in shared Ref holders, so other handlers holding the same Refs see the new values. After
 * each change, the dialog's views and state go to DialogUtils.countHappy.
 */
package com.drarador.card.util

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.drarador.card.R
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Ref.ObjectRef

internal class GoodsPayNumPlusClickListener(
    val goodsNumVar: IntRef,
    val goodsMaxNum: Int,
    val dialog: View,
    val price: ObjectRef<String>,
    val goodsPrice: String,
    val activity: AppCompatActivity,
    val goodsId: String,
    val groupText: ObjectRef<String>,
    val group_buy: Int,
    val sku_id: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // At the cap the click does nothing at all, so neither the label nor the price is
        // recomputed.
        if (goodsNumVar.element < goodsMaxNum) {
            goodsNumVar.element = goodsNumVar.element + 1
            // For example, with goodsMaxNum 3 and a count of 2, the click makes the count 3, so
            // plus turns grey and minus turns black.
            if (goodsNumVar.element == goodsMaxNum) {
                dialog.findViewById<ImageView>(R.id.ivPlus)
                    .setImageResource(R.drawable.ic_plus_grey)
                dialog.findViewById<ImageView>(R.id.ivMinus)
                    .setImageResource(R.drawable.ic_minus_black)
            } else {
                // A count of 1 leaves the minus icon as it was; from 2 on, minus is shown black.
                if (goodsNumVar.element > 1) {
                    dialog.findViewById<ImageView>(R.id.ivMinus)
                        .setImageResource(R.drawable.ic_minus_black)
                }
                dialog.findViewById<ImageView>(R.id.ivPlus)
                    .setImageResource(R.drawable.ic_plus_black)
            }
            dialog.findViewById<TextView>(R.id.tvGoodsNum).text = goodsNumVar.element.toString()
            // The price is the unit price times the count, so "12.5" and 3 give 37.5 before it
            // goes through getNoMoreThanTwoDigits.
            price.element =
                MathUtils.getNoMoreThanTwoDigits(goodsPrice.toDouble() * (goodsNumVar.element))
            // The count string is read back from the label set just above, so it always equals
            // goodsNumVar.element.
            DialogUtils.countHappy(
                activity,
                dialog.findViewById<TextView>(R.id.tv_price),
                dialog.findViewById<CheckBox>(R.id.cbVip),
                goodsId,
                dialog.findViewById<TextView>(R.id.tvGoodsNum).text.toString(),
                groupText.element,
                dialog.findViewById<TextView>(R.id.tvVipTip),
                dialog.findViewById<LinearLayout>(R.id.llVip),
                group_buy,
                price.element,
                sku_id,
                dialog.findViewById<CheckBox>(R.id.cbFund),
                dialog.findViewById<TextView>(R.id.tvFund),
                dialog.findViewById<LinearLayout>(R.id.llFund)
            )
        }
    }
}
