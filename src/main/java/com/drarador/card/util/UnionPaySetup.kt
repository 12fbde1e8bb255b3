/*
 * Handles each response of the payment-settings request. It acts only on returnCode 200 with
 * non-null data. For each configured channel it shows that channel's description in the pay
 * dialog, then asks UnionPay for SE pay info. The dialog and activity are reached through the
 * step's listener.
 */
package com.drarador.card.util

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.unionpay.UPPayAssistEx
import com.drarador.card.R
import com.drarador.card.model.PaymentSettingVO
import com.drarador.card.network.ApiResponse

/**
 * Applies the payment settings to the goods pay dialog, then queries UnionPay SE pay info.
 */
class UnionPaySetup(val step: GoodsPayStep) : Observer<ApiResponse<Any>> {
    override fun onChanged(response: ApiResponse<Any>) = with(step.listener) {
        if (response.returnCode == 200 && response.returnData != null) {
            val gson = Gson()
            // returnData is typed Any, so it is turned back into JSON and parsed again as
            // PaymentSettingVO to get the typed channel list.
            val data = gson.fromJson(gson.toJsonTree(response.returnData).toString(),
                PaymentSettingVO::class.java).data

            // Each entry posts its own update to the dialog's UI thread through the llAlipay view.
            // A code other than wechat, alipay or unionpay matches no branch and changes nothing.
            data.forEach {

                // Show the channel's description text, if the server sent one
                dialog.findViewById<LinearLayout>(R.id.llAlipay).post {
                    when (it.code) {
                        "wechat" -> {
                            // A null or empty desc leaves the description view exactly as the
                            // layout had it.
                            if(!it?.desc.isNullOrEmpty()) {
                                dialog.findViewById<TextView>(R.id.tvWeChatPayDesc)
                                    .apply {
                                        visibility = View.VISIBLE
                                        text = it?.desc
                                    }
                            }
                        }
                        "alipay" -> {
                            if(!it?.desc.isNullOrEmpty()) {
                                dialog.findViewById<TextView>(R.id.tvAliPayDesc)
                                    .apply {
                                        visibility = View.VISIBLE
                                        text = it?.desc
                                    }
                            }
                        }
                        "unionpay" -> {
                            if(!it?.desc.isNullOrEmpty()) {
                                dialog.findViewById<TextView>(R.id.tvUnionPayDesc)
                                    .apply {
                                        visibility = View.VISIBLE
                                        text = it?.desc
                                    }
                            }
                        }
                    }
                }
            }
            // This is called right after the loop has queued the posts, so the description updates
            // may not have run yet. The parsed channel list goes to the callback.
            UPPayAssistEx.getSEPayInfo(
                activity,
                UnionPayCallback(this@UnionPaySetup, data)
            )
        }
    }
}
