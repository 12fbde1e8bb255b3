package com.drarador.card.util

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtil {
    // true when the system reports a connected network.
    @Suppress("DEPRECATION")
    fun netWorkConnection(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
