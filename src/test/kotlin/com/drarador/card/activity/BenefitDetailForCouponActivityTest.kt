/*
 * Drives the coupon gift screen through its pay dialog against the in-process API server.
 * payDialog opens the screen with the gift id extra, taps buy and hands back the dialog that
 * opened. One test reads the toast for three cases: a non-member paying by Alipay, WeChat not
 * installed, and no network. The other, under the PaidAlipay shadow, checks that a member's
 * purchase closes the screen, opens the orders page and marks the gift as taken.
 */
package com.drarador.card.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.network.MyApi
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.click
import com.drarador.card.pay.becomeMember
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

/** The ¥1 coffee coupon gift (J43), started with the extra BenefitFragment hands on; the server sells it to members only. */
class BenefitDetailForCouponActivityTest : AppTest() {

    private fun payDialog(): Pair<BenefitDetailForCouponActivity, android.app.Dialog> {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(BenefitDetailForCouponActivity::class.java,
            Intent(app, BenefitDetailForCouponActivity::class.java).putExtra("gift_id", "2")).setup().get()
        screen.findViewById<View>(R.id.btn_buy).performClick()
        // Takes the newest dialog, so the buy tap has to show the pay dialog before this returns.
        return screen to ShadowDialog.getLatestDialog()
    }

    @Test
    fun alipayShowsTheServersRefusalToNonMembersAndWeChatIsNotInstalled() {
        logIn()
        val (screen, pay) = payDialog()
        assertEquals("开通会员后才能购买开卡礼", toastAfter { pay.click(R.id.btn_pay) })
        // Picking the WeChat row makes the next pay tap end in the not-installed toast instead of
        // the server's refusal.
        pay.click(R.id.ll_wxpay)
        assertEquals("您还没有安装微信", toastAfter { pay.click(R.id.btn_pay) })
        // With no active network, the same tap is answered by the network toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals("请检查网络连接", toastAfter { pay.click(R.id.btn_pay) })
        assertFalse(screen.isFinishing)
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun aMembersPaidGiftIsTakenAndOpensMyOrders() {
        val userId = logIn()
        becomeMember()
        val (screen, pay) = payDialog()
        pay.click(R.id.btn_pay)
        // The paid flow ends asynchronously, so the looper runs until the screen is finishing.
        waitFor("the paid gift") { screen.isFinishing }
        val orders = nextStarted()
        assertTrue(orders.isFor(PlatformActivity::class.java))
        assertEquals("https://shop.example/#/myOrder", orders!!.getStringExtra("url"))
        // The gift state is read back from the server, not from the screen.
        assertEquals("2", MyApi.get().checkGiftIsGet(userId).await().returnData!!.status)
    }
}
