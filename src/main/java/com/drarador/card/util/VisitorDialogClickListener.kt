/*
 * Click handler that only dismisses the AlertDialog it was built with.
 */
package com.drarador.card.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class VisitorDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
