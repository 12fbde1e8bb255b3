/*
 * Forwards each location fix from the Baidu location SDK to observers through a shared LiveData
 * bus.
 */
package com.drarador.card.service

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.drarador.card.livedatabus.LiveDataBus

// 自己的定位监听器
class MyLocationListener() : BDAbstractLocationListener(){
    override fun onReceiveLocation(location: BDLocation) {
        // postValue works off the main thread, and observers may see only the latest of rapid
        // fixes.
        LiveDataBus.userLonLat.postValue(location)
    }
}
