/*
 * Shows a coupon benefit's detail page whose buy button opens the gift payment dialog, then waits
 * for the Alipay outcome over EventBus. The activity registers itself after building its views and
 * unregisters in onDestroy, so an AliPayEvent reaches onMessageEvent only while this screen
 * exists. A success status opens the order-list web page and closes the screen; any other status
 * shows a warning.
 */
package com.drarador.card.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drarador.card.R
import com.drarador.card.alipay.PayResult
import com.drarador.card.base.BaseActivity
import com.drarador.card.eventbus.AliPayEvent
import com.drarador.card.util.DialogUtils
import com.drarador.card.util.WebUtils
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BenefitDetailForCouponActivity : BaseActivity() {

    private val SDK_PAY_FLAG = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_detail_for_coupon)
        initView()
        EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread, so the toast, navigation and finish can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AliPayEvent) {
        val result = event.result
        val payResult = PayResult(result)
        val resultInfo: String = payResult.result
        val resultStatus: String = payResult.resultStatus
        // "9000" is the status Alipay reports for a successful payment
        if (TextUtils.equals(resultStatus, "9000")) {
            // The order page opens before finish, so the user lands on their orders instead of
            // this detail screen.
            WebUtils.gotoUrlPage(this@BenefitDetailForCouponActivity, "https://shop.example/#/myOrder")
            finish()
        } else {
            // Falls back to a fixed failure message when the result carries no memo.
            Toasty.warning(this, payResult.getMemo() ?: "支付失败").show()
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.detail_info)
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            this.finish()
        }
        findViewById<LinearLayout>(R.id.ll_first_menu).visibility = View.GONE

        findViewById<Button>(R.id.btn_buy).setOnClickListener {
            // Null if the launching intent carried no gift_id; it is passed to the dialog
            // as an empty id.
            val id = intent.getStringExtra("gift_id")
            DialogUtils.showGiftPayDialog(this, id ?: "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
