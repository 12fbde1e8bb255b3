/*
 * Drives MainActivity's Mine tab in Robolectric against the test server to check a full sign-in
 * and logout round trip and the account-cancellation row. Both tests open the tab through mine()
 * and follow each screen a click starts with nextScreen(). The logout test checks MyPref,
 * LiveDataBus and the header views in turn. The cancellation test checks that one row leads a
 * guest to login and a signed-in user to the H5 cancellation page.
 */
package com.drarador.card.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.MainActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.activity.nextScreen
import com.drarador.card.activity.signIn
import com.drarador.card.livedatabus.LiveDataBus
import com.drarador.card.util.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MineFragmentAccountTest : AppTest() {

    /** MainActivity on its Mine tab. */
    private fun mine() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        it.findViewById<ViewGroup>(R.id.tab).getChildAt(4).performClick()
    }

    @Test
    fun loggingOutResetsTheUserOpensLoginAndShowsTheGuest() {
        LiveDataBus.userId.value = "0" // a guest: the bus as a logout leaves it
        val main = mine()
        val name = main.findViewById<TextView>(R.id.tv_username)
        val logout = main.findViewById<View>(R.id.ll_mine_logout)
        assertEquals("登录", name.text.toString())
        assertFalse(logout.isShown)
        name.performClick()
        val phone = newPhone()
        assertNull(signIn(nextScreen()!!, phone))
        // The server names a new registration 用户 plus the last four digits of the 11-digit phone
        // (substring(7)), so 13812345678 shows as 用户5678.
        waitFor("the profile") { name.text.toString() == "用户" + phone.substring(7) }
        assertTrue(logout.isShown)
        assertEquals(phone, MyPref.phone)

        logout.performClick()
        assertTrue(nextScreen().isFor(LoginActivity::class.java))
        assertEquals("0", MyPref.userId)
        // Logout empties the four profile strings, returns userId to "0" and the tag to
        // NON_MEMBER, which is the same state the test started the guest in.
        assertEquals(listOf("", "", "", ""), listOf(MyPref.nickname, MyPref.phone, MyPref.inviteCode, MyPref.avatar))
        assertEquals("NON_MEMBER", MyPref.tag_mark)
        assertFalse(MyPref.isVIP)
        idleFor(10)
        assertEquals("0", LiveDataBus.userId.value)
        assertEquals(false, LiveDataBus.isVip.value)
        assertEquals("登录", name.text.toString())
        assertFalse(logout.isShown)
    }

    @Test
    fun cancelAccountOpensTheCancellationPageForAUserAndLoginForAGuest() {
        val main = mine()
        val row = main.findViewById<View>(R.id.ll_mine_unregister)
        row.performClick()
        assertTrue(nextScreen().isFor(LoginActivity::class.java))
        logIn()
        // The same row view is clicked again after logIn(), so the tab decides on each click
        // whether a user is signed in.
        row.performClick()
        val page = nextScreen()
        assertTrue(page.isFor(PlatformActivity::class.java))
        assertEquals("https://portal.example/#/cancellation", page!!.getStringExtra("url"))
    }
}
