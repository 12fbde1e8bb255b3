/*
 * Handles the response to an order request shown from a payment bottom sheet. On success
 * returnData is converted to GoodsOrderInfoVO. An order with direct_order_result 1 needs no
 * payment: the sheet is closed and events are posted as if payment succeeded. Otherwise payChannel
 * 1 to 4 selects the payment SDK to launch. Channels 2 to 4 post a WxPayOrderIdEvent before
 * launching, so subscribers hold the order id before a payment result comes back. In every branch
 * the order type sent is 0 when showPhoneNum is 1 and 8 otherwise.
 */
package com.drarador.card.util

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.drarador.card.eventbus.WxPayEvent
import com.drarador.card.eventbus.WxPayOrderIdEvent
import com.drarador.card.model.GoodsOrderInfoVO
import com.drarador.card.model.WxPayRequestVO
import com.drarador.card.network.ApiResponse
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus

internal class DialogPayObserver(
    private val bottomSheetDialog: BottomSheetDialog,
    private val payChannel: Int,
    private val activity: AppCompatActivity,
    private val showPhoneNum: Int,
    private val unionPayType: String
) :
    Observer<ApiResponse<Any>> {
    /**
     * A null response makes the `!!` throw; only returnCode 200 with non-null data leads anywhere
     * but the error toast.
     */
    override fun onChanged(it: ApiResponse<Any>?) {
        if (it!!.returnCode == 200) {
            if (it.returnData != null) {
                val gson = Gson()
                val goodsOrderInfoVO = gson.fromJson(
                    gson.toJsonTree(it.returnData).toString(),
                    GoodsOrderInfoVO::class.java
                )
                // Posts the order id, then the same success event as a finished payment, so
                // subscribers treat the order as paid and open it.
                if (goodsOrderInfoVO.direct_order_result == 1) {//不需要支付
                    bottomSheetDialog.dismiss()
                    val wxPayOrderIdEvent = WxPayOrderIdEvent()
                    wxPayOrderIdEvent.orderId = goodsOrderInfoVO.order_id
                    wxPayOrderIdEvent.orderType = if (showPhoneNum == 1) 0 else 8
                    EventBus.getDefault().post(wxPayOrderIdEvent)
                    val wxPayEvent = WxPayEvent()
                    wxPayEvent.result = true
                    EventBus.getDefault().post(wxPayEvent)
                } else {
                    // A payChannel outside 1 to 4 matches no branch, so nothing is launched and
                    // the sheet stays open.
                    when (payChannel) {
                        1 -> {//支付宝
                            // This branch neither posts the order id event nor closes the sheet;
                            // the order id and type go to PayUtils.aliPay along with order_info.
                            PayUtils.aliPay(
                                activity, goodsOrderInfoVO!!.order_info,
                                goodsOrderInfoVO.order_id,
                                if (showPhoneNum == 1) 0 else 8
                            )
                        }
                        2 -> {//微信
                            val wxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
                            // Returning here skips the order id event and leaves the sheet open,
                            // so a different channel can still be picked.
                            if (!wxapi.isWXAppInstalled) {
                                Toasty.warning(activity, "您还没有安装微信").show()
                                return
                            }
                            val wxPayOrderIdEvent = WxPayOrderIdEvent()
                            wxPayOrderIdEvent.orderId = goodsOrderInfoVO.order_id
                            wxPayOrderIdEvent.orderType = if (showPhoneNum == 1) 0
                            else
                                8
                            EventBus.getDefault().post(wxPayOrderIdEvent)

                            // For this channel order_info is a JSON string parsed into
                            // WxPayRequestVO; the UnionPay branches pass it to their SDK unparsed.
                            val wxPayRequestVO = gson.fromJson(
                                goodsOrderInfoVO!!.order_info,
                                WxPayRequestVO::class.java
                            )
                            bottomSheetDialog.dismiss()
                            PayUtils.wxPay(activity, wxPayRequestVO)
                        }
                        3 -> {//银联
                            // The sheet is closed before startPay hands control to the UnionPay
                            // SDK.
                            bottomSheetDialog.dismiss()
                            val wxPayOrderIdEvent = WxPayOrderIdEvent()
                            wxPayOrderIdEvent.orderId = goodsOrderInfoVO?.order_id
                            wxPayOrderIdEvent.orderType = if (showPhoneNum == 1) 0
                            else
                                8
                            EventBus.getDefault().post(wxPayOrderIdEvent)
                            UPPayAssistEx.startPay(
                                activity, null, null,
                                goodsOrderInfoVO?.order_info, "00"
                            )
                        }
                        4 -> {//银联SE支付
                            bottomSheetDialog.dismiss()
                            val wxPayOrderIdEvent = WxPayOrderIdEvent()
                            wxPayOrderIdEvent.orderId = goodsOrderInfoVO?.order_id
                            wxPayOrderIdEvent.orderType = if (showPhoneNum == 1) 0
                            else
                                8
                            EventBus.getDefault().post(wxPayOrderIdEvent)
                            // Same as channel 3, except the SE variant also receives unionPayType.
                            UPPayAssistEx.startSEPay(
                                activity, null, null,
                                goodsOrderInfoVO?.order_info, "00",
                                unionPayType
                            )
                        }
                    }

                }
            }
        } else {
            // On a non-200 code the sheet stays open and returnDesc is shown when present,
            // otherwise a generic network message.
            Toasty.error(
                activity,
                if (it.returnDesc == null) "当前网络状况不佳，请重试" else it.returnDesc
            ).show()
        }
    }
}
