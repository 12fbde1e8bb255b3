/*
 * Closes the alert, then reports it as read through MyApi and hands the result to
 * FirstConsumeAlertObserver, observed under lifecycleOwner.
 */
package com.drarador.card.util

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import com.drarador.card.network.MyApi

class FirstConsumeAlertClickListener(
    private val dialog: AlertDialog,
    private val lifecycleOwner: LifecycleOwner
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        // The !! throws if MyPref holds no user id, and by then the dialog is already dismissed.
        MyApi.get().hasReadIntegralFirstConsumeAlert(MyPref.userId!!)
            .observe(lifecycleOwner, FirstConsumeAlertObserver)
    }

}
