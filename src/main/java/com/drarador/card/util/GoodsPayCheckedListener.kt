/*
 * Reacts to a checkbox in the goods dialog being toggled. When it is checked, the total is handed
 * to DialogUtils.countHappy together with the count shown in the dialog and the current shared
 * price. When it is unchecked, the plain total is recomputed and shown directly, with no call to
 * countHappy.
 */
package com.drarador.card.util

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.drarador.card.R
import kotlin.jvm.internal.Ref

class GoodsPayCheckedListener(
    private val activity: AppCompatActivity,
    private val dialog: View,
    private val goodsId: String,
    private val groupText: Ref.ObjectRef<String>,
    private val groupBuy: Int,
    private val price: Ref.ObjectRef<String>,
    private val skuId: String,
    private val goodsPrice: String,
    private val goodsNumVar: Ref.IntRef
): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The checked path passes price.element unchanged, so it depends on that Ref already
        // holding the current total.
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
            // Rebuilds the total from the unit price times the shared count. For example, "10"
            // with a count of 2 passes 20.0 to the formatter.
            price.element = MathUtils.getNoMoreThanTwoDigits(goodsPrice.toDouble() * goodsNumVar.element)
            // The price label shows the formatted total followed by the group text, with no
            // separator between them.
            dialog.findViewById<TextView>(R.id.tv_price).text = "${price.element}${groupText.element}"
        }
    }
}
