/*
 * Holds home page state: each emission of the inherited refreshTrigger fetches page info from the
 * api for the stored user, current coordinates and selected city, and homePageInfoData unwraps the
 * response.
 */
package com.drarador.card.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.drarador.card.base.BaseViewModel
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.util.MyPref

class MainVM : BaseViewModel() {
    // current location
    val mCurrentLon = MutableLiveData<String>()
    val mCurrentLat = MutableLiveData<String>()
    val homeInfo = MutableLiveData<HomePageInfoVO>()

    /**
     * Inputs are read only when the trigger fires, so set coordinates and selectCity before
     * triggering; missing ones fall back to fixed coordinates and 上海市.
     */
    private var homePageInfo =
        Transformations.switchMap(refreshTrigger) {
            api.getMainPageInfo(
                MyPref.userId ?: "0",
                mCurrentLon.value ?: "121.478488",
                mCurrentLat.value ?: "31.231666",
                MyPref.selectCity.takeUnless { it.isNullOrEmpty() } ?: "上海市",
            )
        }

    /**
     * Yields returnData only for returnCode 200; any other code becomes null, which observers must
     * handle.
     */
    var homePageInfoData = Transformations.map(homePageInfo) {
        if (it.returnCode == 200) {
            it.returnData
        } else {
            null
        }
    }
}
