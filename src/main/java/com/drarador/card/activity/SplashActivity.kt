/*
 * Shows the launch screen and decides which screen comes next. On first run it opens
 * UserPrivacyActivity after timeToPrivacy without contacting the server. Otherwise, when the
 * network is up, it asks MyApi.startUp for a poster. If a poster with an image URL comes back, it
 * is shown with a countdown, and the countdown finishing or being tapped opens MainActivity. Any
 * other outcome goes through gotoNextPage. Tapping a poster that has a link sets isClickAd and
 * opens PlatformActivity or LoginActivity with that link, and the flag keeps the countdown's
 * finish from also opening MainActivity.
 */
package com.drarador.card.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.drarador.card.GlideApp
import com.drarador.card.R
import com.drarador.card.base.BaseActivity
import com.drarador.card.model.StartUpVo
import com.drarador.card.network.MyApi
import com.drarador.card.util.DeviceIdUtil
import com.drarador.card.util.MyPref
import com.drarador.card.util.NetWorkUtil
import com.drarador.card.utils.UserUtils
import com.drarador.card.widget.CountDownTextView

import java.util.concurrent.TimeUnit

class SplashActivity:BaseActivity() {
    /**
     * Delays in milliseconds passed to Handler.postDelayed.
     */
    private var timeToPrivacy = 1300L
    private var timeToMain = 2500L

    /**
     * Set when the poster is tapped; read in the countdown finish listener.
     */
    var isClickAd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The device ID is generated only when none is stored yet, so later launches keep the
        // first value.
        if(MyPref.deviceId.isNullOrEmpty()) {
            MyPref.deviceId = DeviceIdUtil.getDeviceId(this)
        }
        // The countdown configured below is only started from the startUp observer in
        // afterGetPermission, after a poster has been found.
        afterGetPermission()
        findViewById<CountDownTextView>(R.id.tvCountDown)
            .setCountDownText("","跳过")
            .setCloseKeepCountDown(false)
            .setCountDownClickable(true)
            .setShowFormatTime(false)
            .setIntervalUnit(TimeUnit.SECONDS)
            .setOnCountDownStartListener(object :CountDownTextView.OnCountDownStartListener{
                override fun onStart() {
                }
            })
            .setOnCountDownTickListener(object :CountDownTextView.OnCountDownTickListener{
                override fun onTick(millisUntilFinished: Long) {
                }
            })
            .setOnCountDownFinishListener(object :CountDownTextView.OnCountDownFinishListener{
                override fun onFinish() {
                    // Without this check, a countdown that ends after a poster tap would open
                    // MainActivity on top of the activity the tap opened.
                    if(!isClickAd) {
                        findViewById<CountDownTextView>(R.id.tvCountDown).visibility = View.GONE
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    }
                }
            })
            .setOnClickListener(object :View.OnClickListener{
                // Tapping the countdown skips the rest of the wait and opens MainActivity at once.
                override fun onClick(v: View?) {
                    findViewById<CountDownTextView>(R.id.tvCountDown).visibility = View.GONE
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }

            })
    }

    private fun afterGetPermission() {
        if(MyPref.isFirstRun) {
            Handler().postDelayed({
                startActivity(Intent(this, UserPrivacyActivity::class.java))
                finish()
            }, timeToPrivacy)
        } else {
            if(NetWorkUtil.netWorkConnection(this)) {
                MyApi.get().startUp().observe(this,Observer{
                    if (it.returnCode == 200) {
                        if (it.returnData != null) {
                            val gson = Gson()
                            // Serialising returnData to a JSON tree and parsing it back turns
                            // whatever object the response holds into a typed StartUpVo.
                            val data = gson.toJsonTree(it.returnData).toString()
                            val vo = gson.fromJson(data, StartUpVo::class.java)
                            // The poster appears only when data exists and img_url is non-empty;
                            // in every other case the flow falls through to gotoNextPage.
                            if(vo.data!=null && !vo.data.img_url.isNullOrEmpty()){
                                findViewById<ImageView>(R.id.ivSplashPoster).visibility = View.VISIBLE
                                findViewById<CountDownTextView>(R.id.tvCountDown).visibility = View.VISIBLE
                                // skipMemoryCache makes Glide load the image again instead of
                                // taking it from its memory cache.
                                GlideApp.with(this)
                                    .load(vo.data.img_url)
                                    .skipMemoryCache(true)
                                    .into(findViewById<ImageView>(R.id.ivSplashPoster))
                                if(!vo.data.link.isNullOrEmpty()) {
                                    findViewById<ImageView>(R.id.ivSplashPoster).setOnClickListener(object :
                                        View.OnClickListener{
                                        override fun onClick(v: View?) {
                                            isClickAd =true
                                            // Both targets receive the link as "url" and the
                                            // isFromSplashAd flag, so the ad can still be opened
                                            // after login.
                                            if(UserUtils.isUserLogin()){
                                                val intent = Intent(this@SplashActivity,PlatformActivity::class.java)
                                                intent.putExtra("url",vo.data.link)
                                                intent.putExtra("isFromSplashAd",true)
                                                startActivity(intent)
                                                finish()
                                            }else{
                                                val intent = Intent(this@SplashActivity,LoginActivity::class.java)
                                                intent.putExtra("url",vo.data.link)
                                                intent.putExtra("isFromSplashAd",true)
                                                startActivity(intent)
                                                finish()
                                            }
                                        }

                                    })
                                }

                                // The countdown uses the server's duration in seconds, as set by
                                // setIntervalUnit; a duration of 0 falls back to 5, while 3 gives
                                // a 3-second countdown.
                                if(vo.data.duration != 0L){
                                    findViewById<CountDownTextView>(R.id.tvCountDown).startCountDown(vo.data.duration)
                                }else{
                                    findViewById<CountDownTextView>(R.id.tvCountDown).startCountDown(5)
                                }
                            }else{
                                gotoNextPage()
                            }
                        } else {
                            gotoNextPage()
                        }
                    } else { // loading fail, goto main page
                        // A returnCode other than 200 is treated like a missing poster.
                        gotoNextPage()
                    }
                })
            } else {
                gotoNextPage()
            }
        }
    }

    /**
     * Re-checks isFirstRun, so a call from afterGetPermission, which only happens when that flag
     * is false, always waits timeToMain (2500 ms) and then opens MainActivity.
     */
    fun gotoNextPage() {
        if(MyPref.isFirstRun) {
            Handler().postDelayed({
                startActivity(Intent(this, UserPrivacyActivity::class.java))
                finish()
            }, timeToPrivacy)
        } else {
            Handler().postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, timeToMain)
        }
    }
}
