/*
 * Starts a gift purchase on click, using the channel that the channel listeners wrote into
 * payChannel. For channel 0 it asks MyApi for an order, converts the reply to OrderInfoVO and
 * passes it to PayUtils.aliPay. For channel 1 it only checks that WeChat is installed. Nothing
 * happens without a network connection.
 */
package com.drarador.card.util

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.drarador.card.model.OrderInfoVO
import com.drarador.card.network.ApiResponse
import com.drarador.card.network.MyApi
import es.dmoral.toasty.Toasty
import kotlin.jvm.internal.Ref.IntRef

internal class GiftPayClickListener(
    val activity: AppCompatActivity,
    val payChannel: IntRef,
    val gift_id: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Returns early with an error toast, so no request is sent while offline.
        if (!NetWorkUtil.netWorkConnection(activity)) {
            Toasty.error(activity, "请检查网络连接").show()
            return
        }

        if (payChannel.element == 0) {
            // Needs a stored user id, because the !! throws if MyPref.userId is null.
            MyApi.get().welfareCoffeeBuy(MyPref.userId!!, gift_id)
                .observe(
                    activity,
                    Observer<ApiResponse<Any>> { apiResponse ->
                        if (apiResponse.returnCode == 200) {
                            if (null != apiResponse.returnData) {
                                val gson = Gson()

                                // returnData is typed Any, so it is written back to a JSON tree
                                // and parsed again to get a typed OrderInfoVO.
                                val orderInfoVO = gson.fromJson(
                                    gson.toJsonTree(apiResponse.returnData).toString(),
                                    OrderInfoVO::class.java
                                )
                                // 调用支付宝接口
                                PayUtils.aliPay(
                                    activity,
                                    orderInfoVO.order_info,
                                    orderInfoVO.order_id,
                                    0
                                )
                            }
                        } else {
                            // Shows the server's returnDesc, or a generic retry message when
                            // returnDesc is null.
                            Toasty.error(
                                activity,
                                (if (null == apiResponse.returnDesc) "当前网络状况不佳，请重试"
                                else apiResponse.returnDesc)!!
                            )
                                .show()
                        }
                    }
                )

        } else if (payChannel.element == 1) {
            // 微信支付：目前只检查是否安装了微信
            val msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
            if (!msgApi.isWXAppInstalled) {
                Toasty.warning(activity, "您还没有安装微信").show()
            }
        }
    }
}
