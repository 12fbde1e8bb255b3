package com.drarador.card.util

import android.view.View
import android.widget.TextView
import com.drarador.card.R
import com.drarador.card.adapter.VisitorAdapter
import com.drarador.card.model.ZiWoYouVO
import es.dmoral.toasty.Toasty

/**
 * Adds a visitor, limited to one when isSingle is "0" and otherwise to the current goods count.
 */
internal class VisitorAddClickListener(
    val outer: VisitorInfoUpdate,
    val visitorAdapter: VisitorAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With isSingle "0" a second visitor is refused whatever the quantity.
        if ("0" == outer.outer.outer.outer.goodsAttr.element?.isSingle && visitorAdapter.data.size > 0) {
            Toasty.warning(
                outer.outer.outer.outer.activity,
                "超出添加上限"
            )
                .show();
            return;
        }

        // Otherwise the list may not grow past the number of goods bought.
        if (visitorAdapter.data.size >= outer.outer.outer.outer.goodsNumVar.element) {
            Toasty.warning(
                outer.outer.outer.outer.activity,
                "超出添加上限"
            )
                .show();
            return;
        }

        DialogUtils.showVisitorDialog(
            outer.outer.outer.outer.activity, "", "",
            object : VisitorInfoChangeListener {
                override fun VisitorInfoAdd(visitorVO: ZiWoYouVO.People) {
                    // Limits are checked again when the dialog returns, not only before it opens.
                    if ("0" == outer.outer.outer.outer.goodsAttr.element?.isSingle) {
                        if (visitorAdapter.data.size == 0) {
                            visitorAdapter.addData(visitorVO)
                        }
                    } else {
                        if (visitorAdapter.data.size < outer.outer.outer.outer.goodsNumVar.element) {
                            visitorAdapter.addData(visitorVO)
                            // The visitor count label is refreshed only in the multi-visitor
                            // branch.
                            outer.outer.outer.outer.dialog.findViewById<TextView>(
                                R.id.tvVisitorNum)
                                .text = String.format(
                                outer.outer.outer.outer.activity.getString(R.string.visitor_number),
                                visitorAdapter.data.size.toString()
                            )
                        }
                    }

                    // Only a visitor the list took joins the order.
                    if (visitorAdapter.data.lastOrNull() === visitorVO) outer.outer.outer.outer.ziWoYouVO.element.peoples.add(visitorVO)

                }

                override fun VisitorInfoChange(visitorVO: ZiWoYouVO.People) {}
            })
    }
}
