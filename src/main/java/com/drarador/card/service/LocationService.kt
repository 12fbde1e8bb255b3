package com.drarador.card.service

import android.content.Context

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

/**
 * One Baidu location request with the address (city, addrStr) included, in bd09ll coordinates;
 * results go to the registered listeners.
 */
class LocationService(context: Context) {
    private val client = LocationClient(context)

    init {
        val option = LocationClientOption()
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        option.setCoorType("bd09ll")
        // 0: a single fix, not a repeating one.
        option.setScanSpan(0)
        option.setIsNeedAddress(true)
        option.setOpenGps(true)
        client.setLocOption(option)
    }

    fun registerListener(listener: BDAbstractLocationListener): Boolean {
        client.registerLocationListener(listener)
        return true
    }

    fun start() {
        client.start()
    }

    fun stop() {
        client.stop()
    }
}
