/*
 * A click handler that passes a named place to the plugin activity's openBaiduMap. The coordinate
 * strings are parsed only on click, so text that is not a number throws at that point.
 */
package com.drarador.card.activity

import android.view.View

internal class OpenBaiduMapClickListener(
    private val plugin: PlatformActivity.CardPlugin,
    private val latitude: String,
    private val longitude: String,
    private val name: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        plugin.activity.openBaiduMap(
            latitude.toDouble(),
            longitude.toDouble(),
            name
        )
    }

}
