/*
 * Opens PlatformActivity with a page url, and optionally an address and coordinates, but only for
 * a logged-in user. Otherwise it opens LoginActivity and the url is dropped.
 */
package com.drarador.card.util

import android.app.Activity
import android.content.Intent

import com.drarador.card.activity.LoginActivity
import com.drarador.card.activity.PlatformActivity
import com.drarador.card.utils.UserUtils

object WebUtils {
    fun gotoUrlPage(activity: Activity, url: String) {
        if (UserUtils.isUserLogin()) {
            val intent = Intent(activity, PlatformActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        } else {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
    /**
     * 跳转到h5页面
     * @param activity
     * @param url
     */
    fun gotoUrlPageWithLonLat(activity: Activity, url: String,mCurrentAddress:String,mCurrentLon:String,mCurrentLat:String) {
        if (UserUtils.isUserLogin()) {
            val intent = Intent(activity, PlatformActivity::class.java)
            intent.putExtra("url", url)
            // These extras travel as strings under these exact keys. The login branch passes none
            // of them, so nothing here carries the user on to this page after logging in.
            intent.putExtra("address", mCurrentAddress)
            intent.putExtra("lon", mCurrentLon)
            intent.putExtra("lat", mCurrentLat)
            activity.startActivity(intent)
        }else{
            activity.startActivity(Intent(activity, LoginActivity::class.java))

        }
    }
}
