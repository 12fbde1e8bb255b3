/*
 * Checks the visitor dialog's name and ID-card fields and reports the entry to a
 * VisitorInfoChangeListener. An empty name, or an ID rejected by CheckUtils.isIdCardNum, shows a
 * warning toast and keeps the dialog open. Otherwise a People record goes out as an add or a
 * change, and the dialog closes.
 */
package com.drarador.card.util

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.drarador.card.R
import com.drarador.card.model.ZiWoYouVO
import es.dmoral.toasty.Toasty

class VisitorDialogConfirmListener(
    private val view: View,
    private val activity: Activity,
    private val name: String?,
    private val listener: VisitorInfoChangeListener,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        // This local shadows the constructor's name, which is reached below as this.name to choose
        // between add and change.
        val name = view.findViewById<EditText>(R.id.etName).text.toString()
        val idCard = view.findViewById<EditText>(R.id.etIdCard).text.toString()
        if (TextUtils.isEmpty(name)) {
            Toasty.warning(activity, R.string.enter_name).show()
            return
        }
        // The name is known to be non-empty here, so only the ID check decides which branch runs.
        if (!TextUtils.isEmpty(name) && CheckUtils.isIdCardNum(idCard)) {
            val people =
                ZiWoYouVO.People(idCard, 0, name)
            // No previous name means a new visitor is being added
            if (TextUtils.isEmpty(this.name)) {
                listener.VisitorInfoAdd(people)
            } else {
                listener.VisitorInfoChange(people)
            }
            dialog.dismiss()
        } else {
            Toasty.warning(activity, R.string.enter_right_id_card).show()
        }
    }

}
