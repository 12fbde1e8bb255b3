/*
 * Selects Alipay as the gift payment channel. It writes 0 into the shared payChannel holder, shows
 * the Alipay check mark in the dialog and hides the WeChat one.
 */
package com.drarador.card.util

import android.view.View
import android.widget.ImageView
import com.drarador.card.R
import kotlin.jvm.internal.Ref.IntRef

internal class GiftPayAlipayChannelClickListener(
    val payChannel: IntRef,
    val dialogExchangeCode: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        payChannel.element = 0
        dialogExchangeCode.findViewById<ImageView>(R.id.ic_alipay_channel_check)
            .visibility = View.VISIBLE
        dialogExchangeCode.findViewById<ImageView>(R.id.ic_wxpay_channel_check)
            .visibility = View.GONE
    }
}
