/*
 * Receives location fixes from the Baidu location SDK by overriding onReceiveLocation, reading
 * latitude, longitude, accuracy radius, coordinate type and the locType result code from each
 * BDLocation.
 */
package com.drarador.card.fragment

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation

class MyLocationListener : BDAbstractLocationListener() {


    override fun onReceiveLocation(location: BDLocation) {
        //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的结果
        //以下只列举部分获取经纬度相关（常用）的结果信息

        //获取纬度信息
        val latitude = location.latitude
        //获取经度信息
        val longitude = location.longitude
        //获取定位精度
        val radius = location.radius
        //获取经纬度坐标类型
        val coorType = location.coorType
        //获取定位类型、定位错误返回码
        val errorCode = location.locType

    }
}
