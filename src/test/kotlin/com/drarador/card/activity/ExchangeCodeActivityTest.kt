/*
 * Tests the exchange-code screen reached from VIPBuyActivity. exchange() opens the purchase
 * screen, clicks its exchange option and builds ExchangeCodeActivity from the intent that click
 * started. verify() types a code and taps verify, returning what toastAfter yields so it can be
 * compared with the expected toast text. The first test runs against the default server, which
 * refuses the code. The second routes Member/getExchangeCode through relay with a valid canned
 * reply, then taps redeem with the network removed and restored, and checks that the one exchange
 * request carried the typed code.
 */
package com.drarador.card.activity

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.pay.click
import com.drarador.card.pay.relay
import com.drarador.card.pay.text
import com.drarador.card.pay.toastAfter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Redeeming an exchange code (J35), opened from the card purchase screen. This server knows no code. */
class ExchangeCodeActivityTest : AppTest() {


    private fun exchange(): ExchangeCodeActivity {
        val buy = Robolectric.buildActivity(VIPBuyActivity::class.java).setup().get()
        buy.findViewById<View>(R.id.rb_vip_exchange).performClick()
        // nextStarted() is read after the click, so the activity is built from the intent the
        // exchange option launched rather than from a bare one.
        return Robolectric.buildActivity(ExchangeCodeActivity::class.java, nextStarted()).setup().get()
    }

    private fun ExchangeCodeActivity.verify(code: String) = toastAfter {
        findViewById<EditText>(R.id.et_exchange_code).setText(code)
        findViewById<View>(R.id.btn_verify).performClick()
    }

    @Test
    fun anEmptyCodeIsAskedForAndAnUnknownOneRefusedByTheServer() {
        logIn()
        val screen = exchange()
        assertEquals("请输入兑换码", screen.verify(""))
        assertEquals("兑换码无效", screen.verify("VIP2024"))
        // The refused code must not have opened the sheet with a remark view that the valid-code
        // test waits for.
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_remark))
    }

    @Test
    fun aValidCodeShowsItsRemarkAndRedeemingShowsTheServersAnswer() {
        logIn()
        relay("Member/getExchangeCode" to """{"is_valid":1,"remark":"心享年卡 12个月"}""") { sent ->
            val screen = exchange()
            screen.findViewById<EditText>(R.id.et_exchange_code).setText("VIP2024")
            screen.findViewById<View>(R.id.btn_verify).performClick()
            waitFor("the code's sheet") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_remark) != null }
            val sheet = ShadowDialog.getLatestDialog()
            assertEquals("心享年卡 12个月", sheet.text(R.id.tv_remark))

            val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val connectivity = shadowOf(manager)
            val online = manager.activeNetworkInfo
            // The previous network info is kept in online and put back before the second tap.
            // Because single() below demands exactly one Member/exchange request, the offline tap
            // must have sent none.
            connectivity.setActiveNetworkInfo(null)
            assertEquals("请检查网络连接", toastAfter { sheet.click(R.id.btn_exchange_immediately) })
            connectivity.setActiveNetworkInfo(online)
            assertEquals("兑换码无效", toastAfter { sheet.click(R.id.btn_exchange_immediately) })
            assertTrue(sent.single { "Member/exchange" in it }.contains("exchange_code=VIP2024"))
            assertTrue(sheet.isShowing)
        }
    }
}
