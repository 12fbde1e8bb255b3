/*
 * Shows the about screen by filling the version text from the installed package's versionName. It
 * hides the first menu and makes the back, agreement and privacy rows finish the screen or open
 * PlatformActivity with a "url" extra. When MyPref.hasNewVersion is set, it also makes the version
 * row open MyPref.appUpdateUrl. All wiring runs once in initView, which onCreate calls after
 * setContentView because findViewById needs the inflated layout.
 */
package com.drarador.card.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.util.MyPref

class MyAboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_about)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.about_us)
        val tv = findViewById<TextView>(R.id.tv_about_us)
        val format = this.resources.getString(R.string.about_us_detail)
        // Flag 0 asks for no extra package details; only versionName is used, and it fills the
        // placeholder in about_us_detail.
        val packageInfo = packageManager.getPackageInfo(this.packageName, 0)
        val s = String.format(format, packageInfo.versionName)
        tv.text = s

        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_first_menu).visibility =View.GONE

        findViewById<LinearLayout>(R.id.ll_user_agreement).setOnClickListener {
            val intent = Intent(this, PlatformActivity::class.java)
            intent.putExtra("url", "https://app.example/#/agreement")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener {
            val intent = Intent(this, PlatformActivity::class.java)
            intent.putExtra("url", "https://app.example/#/privacyPolicy")
            startActivity(intent)
        }

        //        版本号检测
        val hasNewVersion = MyPref.hasNewVersion
        // Only a flagged new version gives the version row a click listener; otherwise tapping the
        // row does nothing.
        if (hasNewVersion) {
            val tv1 = findViewById<TextView>(R.id.tv_new_version)
            tv1.text = this.resources.getString(R.string.has_new_version)
            findViewById<LinearLayout>(R.id.ll_version_check).setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // ACTION_VIEW with the stored update URL lets the system pick an app that can open
                // it.
                intent.data = Uri.parse(MyPref.appUpdateUrl)
                startActivity(intent)
            }
        } else {
            val tv1 = findViewById<TextView>(R.id.tv_new_version)
            tv1.text = this.resources.getString(R.string.no_new_version)
        }
    }
}
