/*
 * Checks the Mine tab of MainActivity and the screens its rows open, against the test server, with
 * MyPref and LiveDataBus set as the app would leave them. mine() clears the member state on the
 * bus, opens the tab and drains the intents started during setup. That lets tap() return just the
 * intent a row's click started, or null where it started none. Member cases buy a card through
 * becomeMember() under the PaidAlipay shadow, and the lifetime case repeats that against a second
 * server from onLifetimeCatalogue().
 */
package com.drarador.card.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.activity.InviteActivity
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.MainActivity
import com.drarador.card.activity.MyAboutActivity
import com.drarador.card.activity.MyFeedBackActivity
import com.drarador.card.activity.MyInfoActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.MyApi
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.becomeMember
import com.drarador.card.pay.onLifetimeCatalogue
import com.drarador.card.util.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** The Mine tab (J12), its H5 rows (J50–J52), feedback (J57) and about (J58). */
class MineFragmentTest : AppTest() {

    /** A registered user, logged in as LoginActivity leaves it (MyPref and the bus). */
    private fun user(): String = logIn().also { LiveDataBus.userId.value = it }

    /** MainActivity on its Mine tab, with whatever it started on its own set aside. */
    private fun mine(): MainActivity {
        LiveDataBus.isVip.value = false // as the app starts: no member state on the bus yet
        LiveDataBus.isChangeVipStatus.value = false
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            it.findViewById<ViewGroup>(R.id.tab).getChildAt(4).performClick()
            // nextStarted() is drained until it gives null, so no intent from setup is left for
            // the first tap() to pick up.
            while (nextStarted() != null) Unit
        }
    }

    /**
     * Gives null when the click started nothing, as the lifetime member's get-VIP row does.
     */
    private fun MainActivity.tap(row: Int): Intent? {
        findViewById<View>(row).performClick()
        return nextStarted()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun mineShowsAndSavesTheServersProfile() {
        val id = user()
        MyApi.get().modifyUserInfo(id, "女", "xm@example.com", "小明", "北京", "1990年3月5日").await()
        val main = mine()
        waitFor("the profile") { main.text(R.id.tv_username) == "小明" }
        assertEquals(listOf("女", "xm@example.com", "北京", "1990年3月5日"),
            listOf(MyPref.gender, MyPref.email, MyPref.location, MyPref.birthday))
        assertEquals("小明", MyPref.nickname)
        // A user without a current card gets the NON_MEMBER tag from the server.
        assertEquals("NON_MEMBER", MyPref.tag_mark)
        assertEquals("开通会员 乐享生活", main.text(R.id.tv_vip_tip))
        assertEquals("", main.text(R.id.tvSaveCount)) // the saved amount is for members only
        assertTrue(main.findViewById<View>(R.id.ll_mine_logout).isShown)
    }

    @Test
    fun aGuestSeesLogInAndEveryRowButAboutAsksForIt() {
        LiveDataBus.userId.value = "0"
        val main = mine()
        assertEquals("登录", main.text(R.id.tv_username))
        assertFalse(main.findViewById<View>(R.id.ll_mine_logout).isShown)
        for (row in listOf(R.id.tv_username, R.id.iv_avatar, R.id.ll_get_vip, R.id.ll_mine_order, R.id.ll_mine_happay,
            R.id.ll_mine_info, R.id.ll_mine_news_info, R.id.ll_mine_huabei, R.id.ll_mine_invite,
            R.id.ll_mine_invite_history, R.id.ll_mine_feedback)) {
            // The row's resource entry name is the failure message, so a failing row is named in
            // the report.
            assertTrue(main.resources.getResourceEntryName(row), main.tap(row).isFor(LoginActivity::class.java))
        }
        // Unlike every row in the list above, About opens its own page for a guest.
        assertTrue(main.tap(R.id.ll_mine_about).isFor(MyAboutActivity::class.java))
    }

    @Test
    fun theMineRowsOpenTheirPages() {
        user()
        val main = mine()
        val pages = mapOf(
            R.id.ll_mine_order to "https://portal.example/#/myOrder",
            R.id.ll_mine_happay to "https://portal.example/#/consumptionFund",
            R.id.ll_mine_news_info to "https://portal.example/#/myInformation",
            R.id.ll_mine_huabei to "https://portal.example/#/stages",
            R.id.ll_mine_invite_history to "https://portal.example/#/invitationRecord",
            R.id.ll_get_vip to "https://portal.example/#/memberIndex?tag_mark=NON_MEMBER")
        for ((row, url) in pages) {
            val page = main.tap(row)
            assertTrue(page.isFor(PlatformActivity::class.java))
            assertEquals(url, page!!.getStringExtra("url"))
        }
        assertTrue(main.tap(R.id.ll_mine_invite).isFor(InviteActivity::class.java))
        assertTrue(main.tap(R.id.ll_mine_info).isFor(MyInfoActivity::class.java))
    }

    /**
     * PaidAlipay answers the pay call with 9000 and tells the server the order was paid, which
     * makes the buyer of a card order a member.
     */
    @Test
    @Config(shadows = [PaidAlipay::class])
    fun aPaidCardShowsTheMembersEndDateAndALifetimeCardForever() {
        user()
        becomeMember()
        val main = mine()
        // take(10) keeps the yyyy-MM-dd part of the stored yyyy-MM-dd HH:mm:ss end time.
        waitFor("the member header") { main.text(R.id.tv_vip_tip) == "会员有效期至 ${MyPref.memberEndTime!!.take(10)}" }
        // The card order is stored with a saving of 0, and only orders with status 2 or 5 are
        // summed, so the amount shown is zero.
        waitFor("the saved amount") { main.text(R.id.tvSaveCount) == "会员已为您节省 0.0 元" }
        assertTrue(main.findViewById<View>(R.id.iv_vip_tip).isShown)
        assertTrue(main.findViewById<View>(R.id.iv_vip_right_arrow).isShown)
        assertTrue(main.tap(R.id.ll_get_vip).isFor(PlatformActivity::class.java))

        // The copied catalogue gives the 365-day card valid_days 0, which the server treats as a
        // card for life.
        onLifetimeCatalogue {
            // A new user is needed because the lifetime server holds its own users and knows none
            // from the first server.
            user()
            becomeMember()
            val lifetime = mine()
            waitFor("the lifetime header") { lifetime.text(R.id.tv_vip_tip) == "终身会员 永久有效" }
            assertFalse(lifetime.findViewById<View>(R.id.iv_vip_right_arrow).isShown)
            // For a lifetime member the row starts nothing and shows a message instead.
            assertNull(lifetime.tap(R.id.ll_get_vip))
            assertEquals("您已经是终身会员啦", lastToast())
        }
    }

    @Test
    fun feedbackIsSentFromTheMineRowUnlessEmpty() {
        user()
        // The feedback screen is built from the intent the Mine row started, so its extras are the
        // row's.
        val screen = Robolectric.buildActivity(MyFeedBackActivity::class.java, mine().tap(R.id.ll_mine_feedback)!!).setup().get()
        val send = screen.findViewById<View>(R.id.btn_commit)
        send.performClick()
        // The server refuses empty content with the same words.
        assertEquals("请填写反馈信息", lastToast())
        screen.findViewById<EditText>(R.id.et_feedback).setText("券码无法使用")
        send.performClick()
        waitFor("the thanks") { lastToast() == "感谢您的反馈" }
        assertTrue(screen.isFinishing)

        // an order page's menu hands its order number on
        val withOrder = Intent(screen, MyFeedBackActivity::class.java).putExtra("order_no", "202401010001")
        val fromOrder = Robolectric.buildActivity(MyFeedBackActivity::class.java, withOrder).setup().get()
        assertEquals("202401010001", fromOrder.findViewById<EditText>(R.id.et_order_num).text.toString())
    }

    @Test
    fun aboutShowsTheVersionStateAndOpensUpdateAgreementAndPrivacy() {
        LiveDataBus.userId.value = "0" // no login needed
        val intent = mine().tap(R.id.ll_mine_about)!!
        // Each state is checked on a fresh MyAboutActivity, built from the same intent after the
        // preference is set.
        MyPref.hasNewVersion = false
        val current = Robolectric.buildActivity(MyAboutActivity::class.java, intent).setup().get()
        assertEquals("已是最新版本", current.findViewById<TextView>(R.id.tv_new_version).text.toString())
        current.findViewById<View>(R.id.ll_version_check).performClick()
        assertNull(nextStarted())
        val version = current.packageManager.getPackageInfo(current.packageName, 0).versionName
        assertNotNull(version)
        assertEquals("知而乐 当前版本：$version", current.findViewById<TextView>(R.id.tv_about_us).text.toString())

        // as MainActivity's update check leaves it when the server has a newer version
        MyPref.hasNewVersion = true
        MyPref.appUpdateUrl = "http://127.0.0.1:${server.port()}/uploads/app-release.apk"
        val about = Robolectric.buildActivity(MyAboutActivity::class.java, intent).setup().get()
        assertEquals("发现新版本", about.findViewById<TextView>(R.id.tv_new_version).text.toString())
        about.findViewById<View>(R.id.ll_version_check).performClick()
        val update = nextStarted()!!
        // The update opens as a plain ACTION_VIEW of the download URL, so the download is left to
        // whichever app handles that link.
        assertEquals(Intent.ACTION_VIEW, update.action)
        assertEquals(MyPref.appUpdateUrl, update.dataString)
        about.findViewById<View>(R.id.ll_user_agreement).performClick()
        // Agreement and privacy each start a page with its address in the url extra.
        assertEquals("https://app.example/#/agreement", nextStarted()!!.getStringExtra("url"))
        about.findViewById<View>(R.id.ll_privacy).performClick()
        assertEquals("https://app.example/#/privacyPolicy", nextStarted()!!.getStringExtra("url"))
    }
}
