/*
 * Dismisses the confirmation dialog first, then calls happyUse so the confirmed action runs.
 */
package com.drarador.card.util

import android.view.View
import androidx.appcompat.app.AlertDialog

class HappyUseConfirmClickListener(private val dialog: AlertDialog, private val listener: HappyCheckListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        listener.happyUse()
    }
}
