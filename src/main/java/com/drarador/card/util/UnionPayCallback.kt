/*
 * Receives the UnionPay secure-element query result, records a non-null seType in the listener's
 * shared unionPayType, and posts a UnionPayResultUpdate so the other-pay row changes on the UI
 * thread.
 */
package com.drarador.card.util

import android.os.Bundle
import android.widget.LinearLayout
import com.unionpay.UPQuerySEPayInfoCallback
import com.drarador.card.R
import com.drarador.card.model.PaymentSettingVO

class UnionPayCallback(val setup: UnionPaySetup, val list: List<PaymentSettingVO.Data>): UPQuerySEPayInfoCallback {
    override fun onResult(seName: String?, seType: String?, cardNumbers: Int, reserved: Bundle?) {
        // A null seType keeps the earlier stored value, yet the posted update still hides the row,
        // since null matches no case.
        if (seType != null) {
            setup.step.listener.unionPayType.element = seType
        }
        setup.step.listener.dialog.apply {
            findViewById<LinearLayout>(R.id.llUnionOtherPay).post(UnionPayResultUpdate(this@UnionPayCallback, seType))
        }
    }

    /**
     * Errors are ignored, so the row keeps whatever visibility it already had.
     */
    override fun onError(seName: String?, seType: String?, errorCode: String?, errorDesc: String?) {
    }

}
