/*
 * Selects the channel coded 4 on click. It stores that code in the shared holder and gives only
 * icUnionOtherPayChannelCheck the selected drawable, resetting the other three icons to
 * unselected.
 */
package com.drarador.card.util

import android.view.View
import android.widget.ImageView
import com.drarador.card.R
import kotlin.jvm.internal.Ref

internal class UnionOtherChannelClickListener(
    private val payChannel: Ref.IntRef,
    private val dialog: View
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Every icon is set explicitly rather than only the previous choice, so the icons match
        // the stored code whatever was picked before.
        payChannel.element = 4
        dialog.findViewById<ImageView>(R.id.icAlipayChannelCheck).setImageResource(R.drawable.ic_unselect)
        dialog.findViewById<ImageView>(R.id.icWeinxinpayChannelCheck).setImageResource(R.drawable.ic_unselect)
        dialog.findViewById<ImageView>(R.id.icUnionNormalPayChannelCheck).setImageResource(R.drawable.ic_unselect)
        dialog.findViewById<ImageView>(R.id.icUnionOtherPayChannelCheck).setImageResource(R.drawable.ic_select)
    }
}
