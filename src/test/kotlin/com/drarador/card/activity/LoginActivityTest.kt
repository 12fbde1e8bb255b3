/*
 * Tests logging in through LoginActivity, plus helpers shared with other tests. nextScreen skips
 * started intents without a component, loginScreenWithCode types a phone and requests the SMS
 * code, and signIn enters that code, logs in and returns the following screen. The tests cover a
 * new phone registering, a known phone restoring its member state from the server, a lifetime
 * member arriving to buy a card, refused inputs, and the page each intent flag opens after login
 * for both new and known phones.
 */
package com.drarador.card.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.network.MyApi
import com.drarador.card.pay.PaidAlipay
import com.drarador.card.pay.becomeMember
import com.drarador.card.pay.onLifetimeCatalogue
import com.drarador.card.util.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.apiserver.ApiServer

/** The next screen started, passing over the system's permission dialog MainActivity asks for. */
internal fun AppTest.nextScreen(): Intent? = generateSequence { nextStarted() }.firstOrNull { it.component != null }

/** Opens LoginActivity with [intent], types [phone], asks for the SMS code and waits for the server's answer. */
internal fun AppTest.loginScreenWithCode(intent: Intent, phone: String): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    login.findViewById<EditText>(R.id.et_reg_phone).setText(phone)
    // The last code issued before the click is kept, so the wait can tell a newly sent code from
    // an earlier one for the same phone.
    val before = ApiServer.lastCode(phone)
    login.findViewById<View>(R.id.btn_get_verification_code).performClick()
    // the code is sent, then the reply (is_platform_user) reaches the screen once no call is in flight
    waitFor("the SMS code") {
        // Waits until a new code exists and no thread whose name starts with OkHttp http is alive,
        // which is taken as no request in flight. idleFor then lets the reply's UI work run.
        ApiServer.lastCode(phone) != before && Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp http") }
    }
    idleFor(10)
    return login
}

/** Signs in as a user does: phone, SMS code from the SMS stand-in, 登录; returns the screen opened after it, if any. */
internal fun AppTest.signIn(intent: Intent, phone: String): Intent? {
    val login = loginScreenWithCode(intent, phone)
    login.findViewById<EditText>(R.id.et_check_code).setText(ApiServer.lastCode(phone))
    login.findViewById<View>(R.id.btn_login).performClick()
    // A successful login is observed as the screen finishing. The toast is checked before
    // nextScreen reads what was started.
    waitFor("login") { login.isFinishing }
    assertEquals("登录成功", lastToast())
    return nextScreen()
}

class LoginActivityTest : AppTest() {

    private fun loginIntent(vararg extras: Pair<String, Any>) =
        Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).apply {
            // Boolean values go in as boolean extras and every other value is cast to String, so a
            // value of any other type throws ClassCastException.
            for ((k, v) in extras) if (v is Boolean) putExtra(k, v) else putExtra(k, v as String)
        }

    @Test
    fun aNewPhoneRegistersFromTheWelfareTabAndOpensTheWelfarePage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Child 3 of the tab bar is the welfare tab. With nobody logged in it starts the login
        // screen that nextScreen hands to signIn.
        main.findViewById<android.view.ViewGroup>(R.id.tab).getChildAt(3).performClick()
        val phone = newPhone()
        val page = signIn(nextScreen()!!, phone)

        assertEquals(phone, MyApi.get().getUserInfo(MyPref.userId!!).await().returnData!!.phone)
        assertEquals(MyPref.userId, LiveDataBus.userId.value)
        assertTrue(page.isFor(PlatformActivity::class.java))
        assertEquals("https://card.example/#/welfare", page!!.getStringExtra("url"))
    }

    @Test
    fun aKnownPhoneLogsInAndStoresTheServersMemberState() {
        val phone = newPhone()
        val userId = logIn(phone)
        // Setting userId to "0" and isVIP to true fakes a logged-out state with a stale VIP flag
        // that the login must overwrite from the server.
        MyPref.userId = "0"
        MyPref.isVIP = true
        val vip = mutableListOf<Boolean>()
        val seeVip = androidx.lifecycle.Observer<Boolean> { vip += it }
        LiveDataBus.isVip.observeForever(seeVip)
        // observeForever delivers the bus's current value at once, so clearing the list here keeps
        // only what the login posts.
        vip.clear()

        val page = signIn(loginIntent("isLoginToGoLifeUrl" to true), phone)
        LiveDataBus.isVip.removeObserver(seeVip)
        assertEquals(userId, MyPref.userId)
        assertEquals(userId, LiveDataBus.userId.value)
        assertEquals(MyApi.get().initializationCheck(userId).await().returnData!!.invite_code, MyPref.inviteCode)
        assertEquals("http://127.0.0.1:${server.port()}/uploads/", MyPref.imagePath)
        assertEquals("NON_MEMBER", MyPref.tag_mark)
        assertFalse(MyPref.isVIP)
        // A single false on the bus shows the login replaced the stale true exactly once.
        assertEquals(listOf(false), vip)
        assertEquals("https://card.example/#/food", page!!.getStringExtra("url"))
    }

    @Test
    @Config(shadows = [PaidAlipay::class])
    fun aLifetimeMemberLoggingInToBuyACardIsToldSoAndStoresTheServersMemberState() = onLifetimeCatalogue {
        val phone = newPhone()
        logIn(phone)
        becomeMember()
        MyPref.userId = "0" // logged out, as Mine's logout leaves it
        MyPref.memberEndTime = ""
        MyPref.isVIP = false
        // signIn is spelled out here because this path gives a different toast from 登录成功 and opens
        // no next screen.
        val login = loginScreenWithCode(loginIntent("isLoginToBuyMember" to true), phone)
        login.findViewById<EditText>(R.id.et_check_code).setText(ApiServer.lastCode(phone))
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor("login") { login.isFinishing }
        assertEquals("您已经是终身会员啦", lastToast())
        assertNull(nextScreen())
        // All three fields were cleared before login, so PAY_MEMBER, the 2099-12-31 23:59:59 end
        // time and true must have come back from the server.
        assertEquals(listOf("PAY_MEMBER", "2099-12-31 23:59:59", true), listOf(MyPref.tag_mark, MyPref.memberEndTime, MyPref.isVIP))
    }

    @Test
    fun emptyOrMalformedPhoneEmptyCodeAndAWrongCodeAreRefused() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent()).setup().get()
        val phoneField = login.findViewById<EditText>(R.id.et_reg_phone)
        // Each pair is a phone and the toast expected after tapping get-code: empty input, ten
        // digits, and eleven digits starting with 2 instead of 1.
        for ((phone, message) in listOf("" to "请输入手机号", "1380013800" to "手机号码不完整", "23800138000" to "手机号码格式不正确")) {
            phoneField.setText(phone)
            login.findViewById<View>(R.id.btn_get_verification_code).performClick()
            assertEquals(message, lastToast())
        }
        val phone = newPhone()
        val withCode = loginScreenWithCode(loginIntent(), phone)
        assertFalse(withCode.findViewById<View>(R.id.btn_get_verification_code).isEnabled) // counting down 60 s
        withCode.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请输入验证码", lastToast())

        // Picks a six-digit code that always differs from the one sent: 111111 if the server sent
        // 000000, otherwise 000000.
        withCode.findViewById<EditText>(R.id.et_check_code).setText(if (ApiServer.lastCode(phone) == "000000") "111111" else "000000")
        withCode.findViewById<View>(R.id.btn_login).performClick()
        waitFor("the refusal") { lastToast() == "验证码错误" }
        assertFalse(withCode.isFinishing)
        // userId is still "0" after the refusal, so no login state was stored.
        assertEquals("0", MyPref.userId)
    }

    @Test
    fun afterRegisteringOrLoggingInEachFlagOpensItsPage() {
        val link = "https://app.example/#/welfare"
        val help = "https://card.example/#/overlordDetail?command=AB12"
        // The cases run twice: first with fresh phones that register, then with phones logged in
        // once and marked logged out with userId "0".
        for (known in listOf(false, true)) {
            val cases = listOf(
                loginIntent() to null,
                loginIntent("isLoginToBuyMember" to true) to
                    if (known) "https://card.example/#/memberIndex?tag_mark=NON_MEMBER" else VIPBuyActivity::class.java.name,
                loginIntent("isLoginToChanceHelp" to true, "codeChanceHelp" to "AB12") to help,
                loginIntent("isLoginToGoBenefitUrl" to true) to "https://card.example/#/welfare",
                loginIntent("isFromSplashAd" to true, "url" to link) to link,
            )
            for ((intent, expected) in cases) {
                val phone = newPhone()
                if (known) logIn(phone).also { MyPref.userId = "0" }
                val page = signIn(intent, phone)
                // A null expectation means no screen follows. A value starting with https: means a
                // PlatformActivity with that url, where only the splash-ad case carries
                // isFromSplashAd true. Any other value is compared with the started component's
                // class name.
                when {
                    expected == null -> assertNull(page)
                    expected.startsWith("https:") -> {
                        assertTrue(page.isFor(PlatformActivity::class.java))
                        assertEquals(expected, page!!.getStringExtra("url"))
                        assertEquals(expected == link, page.getBooleanExtra("isFromSplashAd", false))
                    }
                    else -> assertEquals(expected, page?.component?.className)
                }
            }
        }
    }
}
