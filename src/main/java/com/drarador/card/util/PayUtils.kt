/*
 * Starts Alipay and WeChat app payments. The Alipay path runs the blocking PayTask on a new thread
 * and posts the result, together with the order id and type, as an AliPayEvent on the default
 * EventBus. The WeChat path builds a PayReq from server-issued fields and hands it to the WeChat
 * app.
 */
package com.drarador.card.util

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarador.card.eventbus.AliPayEvent
import com.drarador.card.model.WxPayRequestVO

import org.greenrobot.eventbus.EventBus

object PayUtils {
    /**
     * 阿里支付
     *
     * @param activity
     * @param orderInfo
     * @param orderId
     * @param orderType
     */
    fun aliPay(activity: FragmentActivity, orderInfo: String, orderId: String?, orderType: Int) {
        // payV2 blocks until the user finishes or cancels, so it must not run on the main thread.
        // The event is posted from this background thread, so subscribers run here unless their
        // thread mode says otherwise.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            Log.i("msp", result.toString())

            val event = AliPayEvent()
            event.result = result
            event.orderId = orderId
            event.orderType = orderType
            EventBus.getDefault().post(event)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    fun wxPay(activity: FragmentActivity, wxPayBean: WxPayRequestVO) {
        val api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
        val request = PayReq()
        request.appId = "YOUR_WX_APP_ID"
        request.partnerId = wxPayBean.partnerid
        request.prepayId = wxPayBean.prepayid
        request.packageValue = "Sign=WXPay"
        request.nonceStr = wxPayBean.noncestr
        request.timeStamp = wxPayBean.timestamp
        request.sign = wxPayBean.sign

        // sendReq only passes the request to the WeChat app; this method reports nothing about the
        // payment outcome.
        api.sendReq(request)
    }
}
