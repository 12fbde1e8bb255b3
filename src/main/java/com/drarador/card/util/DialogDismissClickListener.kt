/*
 * Click handler that only dismisses the given AlertDialog, whatever view was clicked.
 */
package com.drarador.card.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogDismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
