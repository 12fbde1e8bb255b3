/*
 * A singleton object of shared MutableLiveData holders for user identity, VIP and prize flags, and
 * location, which any code can observe or post to.
 */
package com.drarador.card.livedatabus

import androidx.lifecycle.MutableLiveData

import com.baidu.location.BDLocation

object LiveDataBus{
    val userId = MutableLiveData<String>()
    val avatar = MutableLiveData<String>()
    val nickname = MutableLiveData<String>()
    val isVip = MutableLiveData<Boolean>()
    val isWinPrize = MutableLiveData<Boolean>()
    val isGetGift = MutableLiveData<Boolean>()
    val isChangeVipStatus = MutableLiveData<Boolean>()
    val userLonLat = MutableLiveData<BDLocation>()
}
