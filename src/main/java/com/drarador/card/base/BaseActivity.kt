/*
 * Shows a loading UI driven by loadingState, and on each resume outside the splash and privacy
 * screens checks the clipboard one second later for a marked invite code. A found code is stored
 * in my_code. If the user is logged in, it goes to PlatformActivity inside a URL. Otherwise it
 * goes to LoginActivity as extras. Subclasses post true or false to loadingState to drive the
 * loading UI.
 */
package com.drarador.card.base

import android.content.ClipData
import android.content.ClipDescription.MIMETYPE_TEXT_PLAIN
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.utils.UserUtils

import unnamed.LoadingObserver

abstract class BaseActivity : AppCompatActivity() {

    private var my_code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // loadingState is declared further down but initialized at construction, so it already
        // exists when onCreate observes it.
        loadingState.observe(this, LoadingObserver(this))
    }

    override fun onResume() {
        super.onResume()
        // Matching is by substring of the package-relative class name, so any activity whose local
        // name contains these strings is skipped as well.
        if (localClassName.contains("activity.SplashActivity")) return
        if (localClassName.contains("activity.UserPrivacyActivity")) return
        // The delayed callback runs once per resume; resuming twice within a second schedules two
        // clipboard checks.
        Handler().postDelayed({
            GangUpInvite(this)
        }, 1000)
    }

    // Reads an invite code marked with "$zhierle$" from the clipboard, clears it and opens the invite.
    open fun GangUpInvite(context: Context) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        if (!(clipboard.hasPrimaryClip())) return
        if (clipboard.primaryClipDescription?.hasMimeType(MIMETYPE_TEXT_PLAIN) != true) return
        val item = clipboard.primaryClip?.getItemAt(0)
        if (item?.text==null) return
        val pasteData: String = item.text.toString()
        if (pasteData.contains("\$zhierle\$")) {
            // Clearing the clipboard before navigating stops the same code from being handled
            // again on the next resume.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
            // Everything after the first marker is kept: for "x$zhierle$A1" my_code becomes "A1".
            my_code = pasteData.substringAfter("\$zhierle\$")
            if (UserUtils.isUserLogin()) {
                // An existing PlatformActivity finishes first, so the new one carrying the invite
                // URL replaces it instead of stacking above it.
                if (localClassName.contains("activity.PlatformActivity")) {
                    finish()
                }
                val intent = Intent(this, PlatformActivity::class.java)
                intent.putExtra("url", "https://h5.example/#/overlordDetail?command=$my_code")
                startActivity(intent)
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("codeChanceHelp", my_code)
                intent.putExtra("isLoginToChanceHelp", true)
                startActivity(intent)
            }
        }
    }

    public val loadingState: MutableLiveData<Boolean> = MutableLiveData()
}
