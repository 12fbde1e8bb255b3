/*
 * Handles the pay button of the goods bottom-sheet dialog. It checks the network first, then reads
 * and validates the contact name and phone number. For supplier "11" it also builds the visitor
 * payload. It then calls DialogUtils.dialogPay, either directly or after a confirmation dialog
 * when the fund checkbox is shown and ticked. Any failed check shows a toast and returns before
 * the coroutine starts, so no payment call is made.
 */
package com.drarador.card.util

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.drarador.card.R
import com.drarador.card.model.ForApp
import com.drarador.card.model.ZiWoYouVO
import es.dmoral.toasty.Toasty
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoodsPayClickListener(
    private val activity: AppCompatActivity,
    private val contactName: Ref.ObjectRef<String>,
    private val dialog: View,
    private val phoneNum: Ref.ObjectRef<String>,
    private val showName: Int,
    private val showPhoneNum: Int,
    private val goodsAttr: Ref.ObjectRef<ForApp?>,
    private val ziWoYouVO: Ref.ObjectRef<ZiWoYouVO>,
    private val date: String,
    private val goodsId: String,
    private val goodsNumVar: Ref.IntRef,
    private val payChannel: Ref.IntRef,
    private val phoneNumBill: String,
    private val groupBuy: Int,
    private val skuId: String,
    private val bottomSheetDialog: BottomSheetDialog,
    private val unionPayType: Ref.ObjectRef<String>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        var ziWoYouVOStr = ""
        // When there is no connection, only the error toast is shown and no fields are read.
        if (!NetWorkUtil.netWorkConnection(activity)) {
            Toasty.error(activity, "请检查网络连接").show()
        } else {
            // Both fields are trimmed before they are stored, so input made only of spaces counts
            // as empty.
            contactName.element = dialog.findViewById<EditText>(R.id.et_contact_people).text.toString().trim()
            phoneNum.element = dialog.findViewById<EditText>(R.id.et_contact_method).text.toString().trim()
            if (showName == 1) {
                // The name is required only when showName is 1.
                if (contactName.element?.isEmpty() == true) {
                    Toasty.warning(activity, R.string.input_contact_name).show()
                    return
                }
            }
            // The name is saved to MyPref whether or not it was required, even when it is empty.
            MyPref.contactPeople = contactName.element
            if (showPhoneNum == 1) {
                // The checks run in order: empty, then length 11, then a leading "1". For example,
                // "1380013800" has 10 characters and fails the length check; "23800138000" fails
                // only the last check.
                if (phoneNum.element?.isEmpty() == true) {
                    Toasty.warning(activity, R.string.input_contact_method).show()
                    return
                } else if (phoneNum.element?.length != 11) {
                    Toasty.warning(activity, R.string.phone_number_not_complete).show()
                    return
                } else if (phoneNum.element?.startsWith("1") == false) {
                    Toasty.warning(activity, R.string.phone_number_wrong).show()
                    return
                }
            }
            // supplier "11" needs visitor info, sent Base64-encoded as extra params
            if (goodsAttr.element?.supplier_id == "11") {
                // Only an empty list is caught here; the constructor call below takes the first
                // visitor from the list.
                if (ziWoYouVO.element?.peoples?.size == 0) {
                    Toasty.warning(activity, R.string.enter_visitor_info).show()
                    return
                }
                // Replaces the shared holder with a new object built from the first visitor's
                // credential number and name, plus the entered phone, the whole visitor list and
                // the date. The second argument is fixed at 0.
                ziWoYouVO.element = ZiWoYouVO(ziWoYouVO.element?.peoples!![0].link_credit_no, 0, ziWoYouVO.element?.peoples!![0].link_man, phoneNum.element, ziWoYouVO.element?.peoples!!, date)
                ziWoYouVOStr = Base64Util.encodeData(Gson().toJson(ziWoYouVO.element))

            }
            // For suppliers other than "11", ziWoYouVOStr stays an empty string when it is passed
            // on.
            CoroutineScope(Dispatchers.Main).launch {
                // a shown and checked fund box asks for confirmation before paying
                if (dialog.findViewById<CheckBox>(R.id.cbFund).visibility == View.VISIBLE && dialog.findViewById<CheckBox>(
                        R.id.cbFund
                    ).isChecked
                ) {
                    // Payment runs only if the confirmation dialog calls happyUse. The Ref values
                    // are read at that moment, not at the time of the click.
                    DialogUtils.showHappyUseCheckDialog(activity, object : HappyCheckListener {
                        override fun happyUse() {
                            DialogUtils.dialogPay(
                                goodsId,
                                goodsNumVar.element,
                                payChannel.element,
                                phoneNum.element,
                                phoneNumBill,
                                contactName.element,
                                dialog,
                                groupBuy,
                                skuId,
                                ziWoYouVOStr,
                                activity,
                                showPhoneNum,
                                bottomSheetDialog,
                                unionPayType.element
                            )
                        }
                    })
                } else {
                    // Without a visible, ticked fund box, payment starts at once with the same
                    // arguments.
                    DialogUtils.dialogPay(
                        goodsId,
                        goodsNumVar.element,
                        payChannel.element,
                        phoneNum.element,
                        phoneNumBill,
                        contactName.element,
                        dialog,
                        groupBuy,
                        skuId,
                        ziWoYouVOStr,
                        activity,
                        showPhoneNum,
                        bottomSheetDialog,
                        unionPayType.element
                    )
                }
            }
        }
    }
}
