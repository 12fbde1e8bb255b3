/*
 * Closes the given bottom sheet dialog when its view is clicked, with no other effect.
 */
package com.drarador.card.util

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class GoodsPayDismissClickListener(val bottomSheetDialog: BottomSheetDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        bottomSheetDialog.dismiss();
    }
}
