package com.drarador.card.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.drarador.card.eventbus.WxPayEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * WeChat opens <package>.wxapi.WXPayEntryActivity with the payment result. errCode 0 is a paid
 * order; the result goes out as WxPayEvent and the screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same app id PayUtils.wxPay sends the payment with.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        val event = WxPayEvent()
        event.result = resp.errCode == 0
        EventBus.getDefault().post(event)
        finish()
    }
}
