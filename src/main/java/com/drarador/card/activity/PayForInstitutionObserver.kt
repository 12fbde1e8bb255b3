/*
 * Handles the server's reply to a store-joining payment order. On return code 200 it starts a new
 * thread that runs Alipay payV2 with the order info. It then records the order id, amount and type
 * on the activity, sets isPayForInstitution to true, and posts the result to mHandler as
 * SDK_PAY_FLAG. Any other code shows an error toast with the server's message or a fallback text.
 */
package com.drarador.card.activity

import android.os.Message
import android.util.Log
import androidx.lifecycle.Observer
import com.alipay.sdk.app.PayTask
import com.drarador.card.model.OrderInfoVO
import com.drarador.card.network.ApiResponse
import es.dmoral.toasty.Toasty

class PayForInstitutionObserver(private val owner: PayForInstitutionRunnable) : Observer<ApiResponse<OrderInfoVO>> {
    override fun onChanged(payInfoVOApiResponse: ApiResponse<OrderInfoVO>?) {
        with(payInfoVOApiResponse!!) {
            if (returnCode == 200) {

                val runnable = Runnable {
                    val alipay = PayTask(owner.activity)
                    // payV2 waits for the payment flow to end, so it runs off the main thread. The
                    // order fields are set before the message is sent, so the handler can read
                    // them.
                    val result = alipay.payV2(returnData?.order_info, true)

                    owner.activity.curOrderId = returnData?.order_id
                    owner.activity.curOrderAmount = returnData?.order_amount
                    owner.activity.curOrderType = returnData?.order_type
                    // 商家入驻
                    owner.activity.isPayForInstitution = true

                    Log.i("msp", result.toString())
                    val msg = Message()
                    msg.what = PlatformActivity.SDK_PAY_FLAG
                    msg.obj = result
                    owner.activity.mHandler.sendMessage(msg)
                }
                // 必须异步调用
                val payThread = Thread(runnable)
                payThread.start()
            } else {

                Toasty.error(owner.activity, returnDesc ?: "当前网络状况不佳，请重试").show()
            }
        }
    }

}
