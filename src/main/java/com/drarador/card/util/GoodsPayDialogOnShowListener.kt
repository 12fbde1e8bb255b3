package com.drarador.card.util

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.unionpay.UPPayAssistEx
import com.drarador.card.R
import com.drarador.card.model.PaymentSettingVO
import com.drarador.card.network.MyApi
import kotlin.jvm.internal.Ref

/**
 * Shown-listener for the goods pay dialog. It shares its Ref holders with the dialog's other
 * listeners, so a value written to price here is the one those listeners read.
 */
internal class GoodsPayDialogOnShowListener(
    private val activity: AppCompatActivity,
    private val price: Ref.ObjectRef<Any>,
    private val goodsPrice: String,
    private val goodsNumVar: Ref.IntRef,
    private val dialog: View,
    private val goodsId: String,
    private val groupText: Ref.ObjectRef<Any>,
    private val groupBuy: Int,
    private val skuId: String,
    private val goodsAttr: Ref.ObjectRef<Any?>,
    private val ziWoYouVO: Ref.ObjectRef<Any?>,
    private val unionPayType: Ref.ObjectRef<Any?>
):
    DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        // Everything below touches dialog views, so it runs on the UI thread.
        activity.runOnUiThread {
            // Sets the total before countHappy reads price.element. For example, goodsPrice "12.5"
            // with quantity 3 gives 37.5 before MathUtils formats it. A non-numeric goodsPrice
            // throws NumberFormatException.
            price.element = MathUtils.getNoMoreThanTwoDigits(goodsPrice.toDouble() * goodsNumVar.element)
            // groupText.element and price.element are cast to String, so anything else stored in
            // them throws ClassCastException.
            DialogUtils.countHappy(
                activity,
                dialog.findViewById(R.id.tv_price),
                dialog.findViewById(R.id.cbVip),
                goodsId,
                dialog.findViewById<TextView>(R.id.tvGoodsNum).text.toString(),
                groupText.element as String,
                dialog.findViewById(R.id.tvVipTip),
                dialog.findViewById(R.id.llVip),
                groupBuy,
                price.element as String,
                skuId,
                dialog.findViewById(R.id.cbFund),
                dialog.findViewById(R.id.tvFund),
                dialog.findViewById(R.id.llFund)
            )

            MyApi.get().getGoodsAttr(
                goodsId, "full_params"
            )
                .observe(
                    activity,
                    GoodsAttrObserver(this)
                )

            // Payment settings are applied only when returnCode is 200 and returnData is present;
            // otherwise the dialog keeps its default labels.
            MyApi.get().paymentSettingList()
                .observe(activity) { t ->
                    if (t.returnCode == 200 && t?.returnData != null) {
                        val gson = Gson()
                        // Round-trips the untyped returnData through a Gson tree to bind it to
                        // PaymentSettingVO.
                        val data = gson.fromJson(gson.toJsonTree(t.returnData).toString(),
                            PaymentSettingVO::class.java).data

                        data.forEach {

                            // Show the channel's description text, if the server sent one
                            dialog.findViewById<LinearLayout>(R.id.llAlipay).post {
                                // Codes other than these three are ignored. A null or empty desc
                                // leaves that label's visibility unchanged.
                                when (it.code) {
                                    "wechat" -> {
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
                        // Starts the UnionPay SE pay-info query once all description updates are
                        // queued, and hands it the same settings list.
                        UPPayAssistEx.getSEPayInfo(
                            activity,
                            SePayInfoCallback(this, data)
                        )
                    }
                }
        }
    }
}
