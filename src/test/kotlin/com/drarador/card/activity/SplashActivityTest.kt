/*
 * Checks where the splash screen leads. A first run goes to the privacy screen and then to main.
 * Later runs show a start-up poster from the stub API server with a countdown, and a tap, the
 * countdown's end or a missing poster or network decides whether main, login or the platform page
 * opens next. withPoster points the app at a second server through the api.base.url system
 * property for the length of a block and always points it back afterwards.
 */
package com.drarador.card.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.drarador.card.AppTest
import com.drarador.card.R
import com.drarador.card.util.MyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.apiserver.ApiServer
import java.io.File

class SplashActivityTest : AppTest() {

    /**
     * Builds the splash activity through its full lifecycle to the resumed state.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun SplashActivity.awaitPoster(): TextView {
        // The poster becomes visible only once the start-up data has loaded, so this waits for it
        // and then returns the countdown view, which also acts as the skip button.
        waitFor("poster") { findViewById<View>(R.id.ivSplashPoster).isShown }
        return findViewById(R.id.tvCountDown)
    }

    private fun awaitStarted(): Intent {
        var next: Intent? = null
        // waitFor's lambda must return the condition, so the intent is captured in a var and
        // returned afterwards.
        waitFor("a screen to open") { next = nextStarted(); next != null }
        return next!!
    }

    /** Runs [block] against a second server whose start-up poster has the given image and link. */
    private fun withPoster(img: String, link: String, block: () -> Unit) {
        val original = File("stubs/api-server/data.json").readText()
        // The regex captures everything up to img_url as $1 and replaces the values of img_url and
        // link. For example, img "" and link "" leave a poster with no image.
        val changed = original.replace(Regex("(\"start_up\": \\{\"id\": \"1\", \"img_url\": )\"[^\"]*\", \"link\": \"[^\"]*\""), "$1\"$img\", \"link\": \"$link\"")
        // If the layout of data.json changes, the regex matches nothing; the test fails here
        // instead of silently running with the original poster.
        assertTrue("data.json's start_up changed form", changed != original)
        val data = File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(changed) }
        // Port 0 lets the system choose a free port.
        val other = ApiServer.start(0, data.toPath())
        System.setProperty("api.base.url", "http://127.0.0.1:${other.port()}/")
        try {
            block()
        } finally {
            // Restored in finally, so later tests reach the shared server even when the block
            // fails.
            System.setProperty("api.base.url", "http://127.0.0.1:${server.port()}/")
            other.stop()
        }
    }

    private fun tapPoster(): Intent {
        val splash = launch()
        splash.awaitPoster()
        splash.findViewById<View>(R.id.ivSplashPoster).performClick()
        // Tapping a poster that has a link finishes the splash screen.
        assertTrue(splash.isFinishing)
        return nextStarted()!!
    }

    @Test
    fun firstRunOpensPrivacyAfterTheSplashAndAcceptingEndsTheFirstRun() {
        val splash = launch()
        assertFalse(MyPref.deviceId.isNullOrEmpty())
        // Idles long enough for the first-run delay to pass and the next screen to be started.
        idleFor(1300)
        val toPrivacy = nextStarted()
        assertEquals(UserPrivacyActivity::class.java.name, toPrivacy?.component?.className)
        assertTrue(splash.isFinishing)

        val privacy = Robolectric.buildActivity(UserPrivacyActivity::class.java, toPrivacy).setup().get()
        privacy.findViewById<View>(R.id.btn_privacy_accept).performClick()
        // Accepting the privacy terms clears the first-run flag.
        assertFalse(MyPref.isFirstRun)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun laterRunShowsThePosterAndItsCountdownWhoseTapOrEndOpensMain() {
        MyPref.isFirstRun = false
        val skipped = launch()
        skipped.awaitPoster().performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(skipped.isFinishing)

        val waited = launch()
        // The countdown starts at 3, followed by the skip label.
        assertEquals("3跳过", waited.awaitPoster().text.toString())
        assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
    }

    @Test
    fun tappingThePosterLinkOpensItForAUserAndLoginForAGuestWhoseBackGoesToMain() {
        MyPref.isFirstRun = false
        val link = "https://app.example/#/welfare"
        val guest = tapPoster()
        assertEquals(LoginActivity::class.java.name, guest?.component?.className)
        assertEquals(link, guest.getStringExtra("url"))
        assertTrue(guest.getBooleanExtra("isFromSplashAd", false))
        val login = Robolectric.buildActivity(LoginActivity::class.java, guest).setup().get()
        // Back on a login screen opened from the splash poster goes on to main.
        login.findViewById<View>(R.id.ll_back).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)

        logIn()
        val user = tapPoster()
        assertEquals(PlatformActivity::class.java.name, user?.component?.className)
        assertEquals(link, user.getStringExtra("url"))
        assertTrue(user.getBooleanExtra("isFromSplashAd", false))
        idleFor(4000) // the countdown's end opens nothing more
        assertNull(nextStarted())
    }

    @Test
    fun aPosterWithoutLinkIsNotTappableAndNoPosterOrNoNetworkOpensMainAfterTheDelay() {
        MyPref.isFirstRun = false
        withPoster(img = "{base}/uploads/poster.jpg", link = "") {
            val splash = launch()
            splash.awaitPoster()
            splash.findViewById<View>(R.id.ivSplashPoster).performClick()
            // A poster with an empty link ignores the tap, and only the countdown moves on.
            assertNull(nextStarted())
            assertEquals(MainActivity::class.java.name, awaitStarted().component?.className) // the countdown's end
        }
        // With no image, the poster stays hidden and main still opens.
        withPoster(img = "", link = "") {
            val splash = launch()
            assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
            assertFalse(splash.findViewById<View>(R.id.ivSplashPoster).isShown)
        }
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removing the active network simulates being offline; after 2500 ms of idling, main opens
        // anyway.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        launch()
        idleFor(2500)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }
}
