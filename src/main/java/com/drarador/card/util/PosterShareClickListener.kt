/*
 * Opens PosterShareActivity from the given activity and passes posterUrl under the "poster_url"
 * extra key, which the target screen must read by that same key.
 */
package com.drarador.card.util

import android.app.Activity
import android.content.Intent
import android.view.View

import com.drarador.card.activity.PosterShareActivity

internal class PosterShareClickListener(private val activity: Activity, private val posterUrl: String) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(activity, PosterShareActivity::class.java)
        intent.putExtra("poster_url", posterUrl)
        activity.startActivity(intent)
    }
}
