/*
 * Tests how an invite code copied from a share text is picked up when the main screen starts. Text
 * carrying the $zhierle$ marker yields the code after it. A guest is sent to login with the code
 * and a flag, and a logged-in user straight to the code's detail page. The clipboard is then
 * emptied. Text without the marker, or any text while the splash or privacy screen is up, is left
 * on the clipboard and opens nothing. Each test copies text, builds the activity, advances the
 * looper a second and reads the next screen started.
 */
package com.drarador.card.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.drarador.card.AppTest
import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.MainActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.activity.SplashActivity
import com.drarador.card.activity.UserPrivacyActivity
import com.drarador.card.activity.nextScreen
import com.drarador.card.activity.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** BaseActivity's clipboard check: an invite code copied from a friend's share text. */
class ClipboardInviteTest : AppTest() {

    /**
     * A getter, so each read reaches the clipboard of the current sandbox's application.
     */
    private val clipboard get() = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private fun copy(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText(null, text))

    /**
     * Needs a primary clip to exist, so after use the tests expect a clip with empty text rather
     * than none.
     */
    private val copied get() = clipboard.primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun aGuestsCopiedCodeOpensLoginAndAfterLoginItsPage() {
        // The code is what follows the closing marker sign: AB12 here, with the words before the
        // marker ignored.
        copy("快来帮我助力！复制整段文字打开知而乐 \$zhierle\$AB12")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Advances the main looper a second so the clipboard check has run before the next screen
        // is read.
        idleFor(1000)
        val login = nextScreen()
        assertTrue(login.isFor(LoginActivity::class.java))
        assertEquals("AB12", login!!.getStringExtra("codeChanceHelp"))
        assertTrue(login.getBooleanExtra("isLoginToChanceHelp", false))
        // The clip is emptied once its code is taken.
        assertEquals("", copied)

        // After sign-in, the login flow opens the detail page for the code it was handed, so AB12
        // becomes command=AB12.
        val page = signIn(login, newPhone())
        assertEquals("https://card.example/#/overlordDetail?command=AB12", page!!.getStringExtra("url"))
    }

    @Test
    fun aUsersCopiedCodeOpensItsPage() {
        logIn()
        copy("\$zhierle\$CD34")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleFor(1000)
        val page = nextScreen()
        assertTrue(page.isFor(PlatformActivity::class.java))
        // A logged-in user skips login, and CD34 goes straight into the page's command.
        assertEquals("https://h5.example/#/overlordDetail?command=CD34", page!!.getStringExtra("url"))
    }

    @Test
    fun textWithoutTheMarkerAndAnyTextOnSplashOrPrivacyAreLeftAlone() {
        // Without the $ signs around the word nothing matches, and the text stays as copied.
        copy("zhierle AB12")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleFor(1000)
        assertNull(nextScreen())
        assertEquals("zhierle AB12", copied)

        copy("\$zhierle\$AB12")
        // Both screens are built after the marked text is copied, yet neither opens anything or
        // clears it.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(UserPrivacyActivity::class.java).setup()
        idleFor(1000)
        assertNull(nextScreen())
        assertEquals("\$zhierle\$AB12", copied)
    }
}
