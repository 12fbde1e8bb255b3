package com.drarador.card.activity

import android.content.Intent
import android.os.Bundle

import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.util.MyPref

import kotlinx.android.synthetic.main.activity_user_privacy.*

/**
 * First-run screen (SplashActivity opens it while MyPref.isFirstRun): the agreement and privacy
 * notice, with links to the full pages. Accepting stores that the first run is done and opens
 * MainActivity; declining closes the app without storing anything, so it shows again next time.
 */
class UserPrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_privacy)
        // The same pages MyAboutActivity opens.
        tv_privacy_agreement.setOnClickListener {
            openPage("https://app.example/#/agreement")
        }
        tv_privacy_policy.setOnClickListener {
            openPage("https://app.example/#/privacyPolicy")
        }
        btn_privacy_accept.setOnClickListener {
            MyPref.isFirstRun = false
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        btn_privacy_decline.setOnClickListener {
            finish()
        }
    }

    private fun openPage(url: String) {
        val intent = Intent(this, PlatformActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }
}
