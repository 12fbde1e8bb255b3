/*
 * Marks WeChat as the chosen payment channel on click. It writes 2 into the shared channel holder
 * and leaves icWeinxinpayChannelCheck as the only icon with the selected drawable.
 */
package com.drarador.card.util

import android.view.View
import android.widget.ImageView
import com.drarador.card.R
import kotlin.jvm.internal.Ref

internal class WeChatChannelClickListener(
    private val payChannel: Ref.IntRef,
    private val dialog: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The holder keeps only the latest code, so a later click on another channel overwrites
        // this 2.
        payChannel.element = 2
        dialog.findViewById<ImageView>(R.id.icAlipayChannelCheck).setImageResource(R.drawable.ic_unselect)
        dialog.findViewById<ImageView>(R.id.icWeinxinpayChannelCheck).setImageResource(R.drawable.ic_select)
        dialog.findViewById<ImageView>(R.id.icUnionNormalPayChannelCheck).setImageResource(R.drawable.ic_unselect)
        dialog.findViewById<ImageView>(R.id.icUnionOtherPayChannelCheck).setImageResource(R.drawable.ic_unselect)
    }
}
