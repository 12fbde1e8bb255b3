/*
 * Drives the native member-card purchase screen against the test server. A helper opens the screen
 * the way the member web page's bridge does, and each test then taps pay and checks the toast, the
 * orders the server recorded, the gift dialog and the member fields stored in MyPref. The
 * paid-path tests shadow the payment with PaidAlipay so it succeeds without a payment app. The
 * other tests get the payment library's own answer instead. Member end dates are compared by their
 * first ten characters, the date part of an ISO timestamp, taken in the Shanghai zone.
 */
package com.drarador.card.activity

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.alipay.sdk.app.PayTask
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.MyApi
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.becomeMember
import com.drarador.card.pay.click
import com.drarador.card.pay.relay
import com.drarador.card.pay.toastAfter
import com.drarador.card.util.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime
import java.time.ZoneId

/** Buying a member card natively (J34) and the welfare-gift dialog after it (J36). */
class VIPBuyActivityTest : AppTest() {

    /**
     * A getter, so each read returns the application of the sandbox running the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** VIPBuyActivity as the member page's bridge (selectCard) opens it, once its card list is in. */
    private fun vipBuy(): VIPBuyActivity {
        // Location is granted before the member page is built, so its setup runs with both
        // permissions already held.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // The page opens as a non-member's member page. Its "cardAction" bridge object is then
        // taken from the WebView's shadow and selectCard is called on it, as the page's script
        // would.
        val page = Robolectric.buildActivity(PlatformActivity::class.java, Intent(app, PlatformActivity::class.java)
            .putExtra("url", "https://card.example/#/memberIndex?tag_mark=NON_MEMBER")).setup().get()
        (shadowOf(page.findViewById<WebView>(R.id.webview)).getJavascriptInterface("cardAction") as PlatformActivity.CardPlugin).selectCard()
        // nextStarted returns the intent selectCard started, so the purchase screen is built from
        // exactly what the bridge sent.
        val buy = Robolectric.buildActivity(VIPBuyActivity::class.java, nextStarted()).setup().get()
        // Taps are only safe to check once the dialog shown while the card list loads has been
        // hidden.
        waitFor("the card list") { !ShadowDialog.getLatestDialog().isShowing }
        return buy
    }

    /**
     * This member extension wins for a VIPBuyActivity receiver, while gift.click on a dialog below
     * still resolves to the imported click.
     */
    private fun VIPBuyActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun alipayOrdersTheYearCardAndShowsTheUnpaidAnswerAndWeChatIsNotInstalled() {
        val userId = logIn()
        val buy = vipBuy()
        assertEquals("立即支付 ¥98", buy.findViewById<Button>(R.id.btn_pay).text.toString())
        // Without a payment shadow the pay call answers as cancelled, yet the server already holds
        // the order: one 98.00 year card with status 1.
        assertEquals("用户取消", toastAfter { buy.click(R.id.btn_pay) })
        val order = MyApi.get().myOrder(userId, "1", 1, 10).await().returnData!!.single()
        assertEquals(listOf("心享年卡", "98.00", 1), listOf(order.title, order.amount, order.status))

        // With WeChat picked and not installed, the toast comes before any order is made, so the
        // count stays at one and the screen stays open.
        buy.click(R.id.ll_wxpay)
        assertEquals("您还没有安装微信", toastAfter { buy.click(R.id.btn_pay) })
        assertEquals(1, MyApi.get().myOrder(userId, "1", 1, 10).await().returnData!!.size)
        assertFalse(buy.isFinishing)
    }

    @Test
    fun theCardBoughtIsTheListsYearCardWhateverItsId() {
        logIn()
        // The relayed list puts the year card second, under id 2, so only a screen that picks the
        // year card by its entry, not by position or a fixed id, sends card_id=2.
        relay("MemberCard/memberCardList" to
            """[{"card_id":"1","card_name":"终身卡","price":"298.00","status":"1"},{"card_id":"2","card_name":"心享年卡","price":"98.00","status":"1"}]""") { sent ->
            toastAfter { vipBuy().click(R.id.btn_pay) }
            // The request itself is the assertion's message, so a failure shows what was sent.
            assertTrue(sent.single { "payForMemberInApp" in it }, sent.single { "payForMemberInApp" in it }.contains("card_id=2"))
        }
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun aPaidCardMakesAMemberWhoIsOfferedTheWelfarePageWhileTheGiftIsPendingAndItsCloseIconOnlyCloses() {
        logIn()
        // Both outcomes run in one test on one account: closing first, then taking the gift. The
        // second purchase therefore adds a year to the first, giving 365 days and then 730.
        for (close in listOf(true, false)) {
            val buy = vipBuy()
            assertEquals("购买会员成功，请选择福利领取", toastAfter { buy.click(R.id.btn_pay) })
            val gift = ShadowDialog.getLatestDialog()
            gift.click(if (close) R.id.ivClose else R.id.btn_get_benefit)
            // Lets the dismissal and the screen's finish run on the main looper before they are
            // checked.
            idleFor(100)
            assertFalse(gift.isShowing)
            assertTrue(buy.isFinishing)
            val welfare = nextStarted()
            // Closing opens nothing. Taking the gift opens the welfare page and posts true on
            // LiveDataBus.isGetGift.
            if (close) assertNull(welfare) else {
                assertTrue(welfare.isFor(PlatformActivity::class.java))
                assertEquals("https://app.example/#/welfare", welfare!!.getStringExtra("url"))
                assertEquals(true, LiveDataBus.isGetGift.value)
            }
            // The end time arrives from the server after the purchase, so it is polled rather than
            // read once.
            waitFor("the member state") { MyPref.memberEndTime?.take(10) == endIn(if (close) 365 else 730) }
            assertEquals(listOf("PAY_MEMBER", "心享年卡", true), listOf(MyPref.tag_mark, MyPref.memberTypeText, MyPref.isVIP))
        }
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun onceTheGiftIsTakenAPaidCardRenewsTheTermAndCloses() {
        val userId = logIn()
        // A first year is bought, then the coffee gift (gift id "2") is ordered and paid. With the
        // gift taken, the next purchase renews instead of offering the dialog.
        val bought = becomeMember()
        val gift = MyApi.get().welfareCoffeeBuy(userId, "2").await().returnData as Map<*, *>
        PayTask(bought).payV2(gift["order_info"] as String, true) // the coffee gift, paid
        val buy = vipBuy()
        assertEquals("加购会员成功，已为您续期！", toastAfter { buy.click(R.id.btn_pay) })
        assertTrue(buy.isFinishing)
        // Two bought years: the end is 730 days from today.
        assertEquals(endIn(730), MyPref.memberEndTime!!.take(10))
    }

    /** The member end the server gives a card bought today that runs [days]. */
    private fun endIn(days: Long) = LocalDateTime.now(ZoneId.of("Asia/Shanghai")).plusDays(days).toString().take(10)
}
