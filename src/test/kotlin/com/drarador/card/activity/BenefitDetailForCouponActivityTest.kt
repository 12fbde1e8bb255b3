package com.drarador.card.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.click
import com.drarador.card.pay.relay
import com.drarador.card.pay.toastAfter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The ¥1 coffee coupon gift (J43), started with the extra BenefitFragment hands on. This server sells the gift to
 * members only and makes nobody a member, so the orders it would make come from a relay here.
 */
class BenefitDetailForCouponActivityTest : AppTest() {


    private val order = "Welfare/buy" to """{"order_info":"app_id=STUB","order_id":"202401010002","order_amount":"1.00","order_type":3}"""

    private fun payDialog(): Pair<BenefitDetailForCouponActivity, android.app.Dialog> {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(BenefitDetailForCouponActivity::class.java,
            Intent(app, BenefitDetailForCouponActivity::class.java).putExtra("gift_id", "2")).setup().get()
        screen.findViewById<View>(R.id.btn_buy).performClick()
        return screen to ShadowDialog.getLatestDialog()
    }

    @Test
    fun alipayShowsTheServersRefusalOrTheUnpaidAnswerAndWeChatIsNotInstalled() {
        logIn()
        val (screen, pay) = payDialog()
        assertEquals("开通会员后才能购买开卡礼", toastAfter { pay.click(R.id.btn_pay) })
        relay(order) { sent ->
            assertEquals("用户取消", toastAfter { pay.click(R.id.btn_pay) })
            assertTrue(sent.single { "Welfare/buy" in it }.contains("gift_id=2"))
        }
        pay.click(R.id.ll_wxpay)
        assertEquals("您还没有安装微信", toastAfter { pay.click(R.id.btn_pay) })
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("请检查网络连接", toastAfter { pay.click(R.id.btn_pay) })
        assertFalse(screen.isFinishing)
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun aPaidGiftOpensMyOrdersAndCloses() {
        logIn()
        relay(order) {
            val (screen, pay) = payDialog()
            pay.click(R.id.btn_pay)
            waitFor("the paid gift") { screen.isFinishing }
            val orders = nextStarted()
            assertTrue(orders.isFor(PlatformActivity::class.java))
            assertEquals("https://shop.example/#/myOrder", orders!!.getStringExtra("url"))
        }
    }
}
