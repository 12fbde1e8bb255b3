/*
 * Reads the stored preferences to report whether a user is logged in and whether they are a VIP.
 */
package com.drarador.card.utils

import android.text.TextUtils
import com.drarador.card.util.MyPref

object UserUtils {

    fun isUserLogin(): Boolean {
        // userId为空 或者0 视为未登录
        return !TextUtils.isEmpty(MyPref.userId) &&
            !MyPref.userId.equals("0")
    }

    fun isUserVIP(): Boolean {
        return MyPref.isVIP
    }
}
