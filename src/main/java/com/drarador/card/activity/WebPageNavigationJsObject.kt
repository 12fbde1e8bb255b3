package com.drarador.card.activity

import android.app.Activity
import android.webkit.JavascriptInterface

/**
 * window.czb of the oil-station pages: the page hands over a request header (key, value) that
 * PlatformActivity adds when it loads the next oil page.
 */
@Suppress("UNUSED_PARAMETER")
class WebPageNavigationJsObject(activity: Activity) {
    var key: String? = null
    var value: String? = null

    @JavascriptInterface
    fun setExtraInfoHead(key: String, value: String) {
        this.key = key
        this.value = value
    }
}
