/*
 * On a 200 response, stores the goods attributes in the shared listener state and posts a
 * VisitorInfoUpdate to the visitor-info view; other return codes change nothing.
 */
package com.drarador.card.util

import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.drarador.card.R
import com.drarador.card.model.GoodsAttr
import com.drarador.card.network.ApiResponse

class GoodsAttrObserver(val step: GoodsPayStep): Observer<ApiResponse<GoodsAttr>> {
    override fun onChanged(response: ApiResponse<GoodsAttr>) {
        //如果是指定产品，就显示访问者信息
        if (response.returnCode == 200) {
            // A null returnData or goods_attr stores null, which VisitorInfoUpdate treats as no
            // match and so hides the visitor section.
            step.listener.goodsAttr.element = response.returnData?.goods_attr?.for_app

            step.listener.dialog.findViewById<LinearLayout>(R.id.ll_visitor_info).post(VisitorInfoUpdate(this))
        }
    }
}
