/*
 * Selects WeChat Pay as the gift payment channel. It writes 1 into the shared payChannel holder
 * and shows only the WeChat check mark, mirroring the Alipay listener.
 */
package com.drarador.card.util

import android.view.View
import android.widget.ImageView
import com.drarador.card.R
import kotlin.jvm.internal.Ref.IntRef

internal class GiftPayWxChannelClickListener(
    val payChannel: IntRef,
    val dialogExchangeCode: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        payChannel.element = 1
        dialogExchangeCode.findViewById<ImageView>(R.id.ic_alipay_channel_check).visibility =
            View.GONE
        dialogExchangeCode.findViewById<ImageView>(R.id.ic_wxpay_channel_check).visibility =
            View.VISIBLE
    }
}
