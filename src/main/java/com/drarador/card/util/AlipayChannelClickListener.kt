/*
 * Marks the Alipay option as the chosen payment channel on click. It writes 1 into the shared
 * channel holder and sets the four check icons so that only the Alipay one shows the selected
 * drawable.
 */
package com.drarador.card.util

import android.view.View
import android.widget.ImageView
import com.drarador.card.R
import kotlin.jvm.internal.Ref

internal class AlipayChannelClickListener(
    private val payChannel: Ref.IntRef,
    private val dialog: View
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The IntRef is shared with whoever built this listener, so that code reads the new
        // channel value after the click.
        payChannel.element = 1
        dialog.findViewById<ImageView>(R.id.icAlipayChannelCheck).setImageResource(R.drawable.ic_select)
        dialog.findViewById<ImageView>(R.id.icWeinxinpayChannelCheck).setImageResource(
            R.drawable.ic_unselect
        )
        dialog.findViewById<ImageView>(R.id.icUnionNormalPayChannelCheck).setImageResource(
            R.drawable.ic_unselect
        )
        dialog.findViewById<ImageView>(R.id.icUnionOtherPayChannelCheck).setImageResource(
            R.drawable.ic_unselect
        )

    }
}
