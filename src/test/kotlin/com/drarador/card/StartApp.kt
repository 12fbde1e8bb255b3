package com.drarador.card

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drarador.card.activity.UserPrivacyActivity
import com.drarador.card.util.MyPref
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Not a test: the README's start command (surefire runs it only when named with -Dtest=StartApp).
 * It does the host's part: the replacement API server runs in-process (AppTest) and `api.base.url` points at it,
 * Robolectric starts the manifest's MAIN/LAUNCHER activity, the main looper runs, and every screen that opens is
 * printed with its visible texts; the screens each one starts are followed. On the privacy screen the user accepts.
 * -Dstart.later=true: a later run (the privacy screen was accepted on an earlier one).
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        if (System.getProperty("start.later") == "true") MyPref.isFirstRun = false
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            println("== ${screen.javaClass.simpleName}")
            var shown = ""
            val end = System.currentTimeMillis() + 6_000
            intent = null
            while (intent == null && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                idleFor(100)
                intent = nextScreen()
                val now = texts(screen.window.decorView).joinToString(" | ")
                if (now != shown && intent == null) println("   $now").also { shown = now }
            }
            if (screen is UserPrivacyActivity) {
                println("   (the user taps 同意)")
                screen.findViewById<View>(R.id.btn_privacy_accept).performClick()
                intent = nextScreen()
            }
        }
    }

    /** The next activity started, passing over the system's permission dialog. */
    private fun nextScreen(): Intent? = generateSequence { nextStarted() }.firstOrNull { it.component != null }

    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOf(view.text.toString().replace(Regex("\\s+"), " ").trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
