/*
 * Adds a visitor after checking the cap, then opens the visitor dialog with empty fields. The cap
 * is one visitor when goodsAttr.isSingle is "0"; otherwise it is the goods count in goodsNumVar.
 * On confirm, the visitor goes into the adapter. Only if the adapter took it does it also go into
 * ziWoYouVO's peoples list, so both lists keep the same order.
 */
package com.drarador.card.util

import android.view.View
import android.widget.TextView
import com.drarador.card.R
import com.drarador.card.adapter.VisitorAdapter
import com.drarador.card.model.ZiWoYouVO
import es.dmoral.toasty.Toasty

internal class VisitorAddClickListener(
    val update: VisitorInfoUpdate,
    val visitorAdapter: VisitorAdapter
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // In single mode, a second visitor is refused once the list has one entry.
        if ("0" == update.observer.step.listener.goodsAttr.element?.isSingle && visitorAdapter.data.size > 0) {
            Toasty.warning(
                update.observer.step.listener.activity,
                "超出添加上限"
            )
                .show();
            return;
        }

        // For example, with 2 goods and 2 visitors already listed, the add is refused.
        if (visitorAdapter.data.size >= update.observer.step.listener.goodsNumVar.element) {
            Toasty.warning(
                update.observer.step.listener.activity,
                "超出添加上限"
            )
                .show();
            return;
        }

        DialogUtils.showVisitorDialog(
            update.observer.step.listener.activity, "", "",
            object : VisitorInfoChangeListener {
                override fun VisitorInfoAdd(visitorVO: ZiWoYouVO.People) {
                    // The caps are checked again here because this callback runs later, when the
                    // dialog is confirmed.
                    if ("0" == update.observer.step.listener.goodsAttr.element?.isSingle) {
                        if (visitorAdapter.data.size == 0) {
                            visitorAdapter.addData(visitorVO)
                        }
                    } else {
                        if (visitorAdapter.data.size < update.observer.step.listener.goodsNumVar.element) {
                            visitorAdapter.addData(visitorVO)
                            // The visitor count label is updated only in this multi-visitor
                            // branch.
                            update.observer.step.listener.dialog.findViewById<TextView>(
                                R.id.tvVisitorNum)
                                .text = String.format(
                                update.observer.step.listener.activity.getString(R.string.visitor_number),
                                visitorAdapter.data.size.toString()
                            )
                        }
                    }

                    // Only a visitor the list took joins the order.
                    if (visitorAdapter.data.lastOrNull() === visitorVO) update.observer.step.listener.ziWoYouVO.element.peoples.add(visitorVO)

                }

                override fun VisitorInfoChange(visitorVO: ZiWoYouVO.People) {}
            })
    }
}
